/*
 * Shows a debug screen that first displays only a decoded version summary, and reveals a WebView
 * page of build configuration once the user flings the pattern Up, Up, Down, Down, Left, Right,
 * Left, Right over the overlay. onCreate wires the overlay's touches into a GestureDetector whose
 * listener appends each recognised fling to the swipes list and checks the list after every Right
 * fling. A match calls showSecretInfo, which builds the HTML once into content and loads it. The
 * button mails that same content. showInfo is saved in the instance state so a recreated activity
 * shows the page again.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.utilities.Compatibility;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.StringHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements OnClickListener only so that the overlay can take clicks that do nothing.
 */
public class InternalDebugActivity extends Activity implements View.OnClickListener {

    /**
     * Separator appended after each entry in the product and feature lists.
     */
    private static final String LINE_BREAK = "<br/>";
    /**
     * Bundle key under which showInfo is saved and restored.
     */
    private static final String STATE_OF_SHOW_KEY = "com.velrotor.reader.debug_show_info";
    /**
     * Becomes true only in showSecretInfo, and onSaveInstanceState writes it out so that onCreate
     * can reveal the page again after recreation.
     */
    boolean showInfo = false;

    /**
     * Holds the application context set in onCreate; the HTML builders read every resource through
     * it.
     */
    private Context context;
    /**
     * Cached HTML page, built on the first reveal and reused by later reveals and by the email
     * button.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internal_debug_view);

        //Set up context
        context = getApplicationContext();

        //Set up button
        final Button button = (Button) findViewById(R.id.button);
        // The button mails the cached HTML through a chooser, as described on
        // SecretEmailOnClickListener.
        button.setOnClickListener(new SecretEmailOnClickListener());

        // Gesture detection
        gestureDetector = new GestureDetector(this, new SwipeGestureListener());

        // Forwards every overlay touch to the detector, and its return value tells the view
        // whether it keeps the rest of the gesture.
        gestureListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        //Set up debug preview
        TextView debugView = (TextView) findViewById(R.id.debugmode_preview);
        int versionCode = Compatibility.getVersionCode(getApplicationContext());
        String version = getResources().getString(R.string.version);
        String androidVersion = getResources().getString(R.string.generic_android_version);

        // Fills the summary template with the package name, version string, version code and
        // Android version, in that order.
        String URLString = getString(R.string.preference_app_version_summary, getPackageName(), version, versionCode, androidVersion);
        try {
            // The summary is URL-decoded, so percent-escapes become characters and any '+' becomes
            // a space before it is shown.
            debugView.setText(URLDecoder.decode(URLString, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset that every Java platform must support, so this branch
            // should not run in practice.
            throw new IllegalArgumentException(getApplicationContext().getString(R.string.log_error_unsupported_encoding_exception), e);
        }

        //Set up overlay
        View overlay = this.findViewById(R.id.internal_overlay);
        // Gives the overlay a no-op click handler, so it becomes clickable and taps on it do
        // nothing.
        overlay.setOnClickListener(this);
        // The overlay is the surface whose flings are counted toward the unlock pattern.
        overlay.setOnTouchListener(gestureListener);

        //Set up a list of the features enabled in the app
        setupFeaturesList();

        // content is null in a fresh instance, so a restored reveal rebuilds the HTML rather than
        // reusing the earlier page.
        if(savedInstanceState != null){
        	if(savedInstanceState.getBoolean(STATE_OF_SHOW_KEY)){
        		showSecretInfo();
        	}
        }
    }

    @Override
    public void onClick(View view) {
    	//Do nothing, just eat the onClick away
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// The superclass saves view state first, and then the reveal flag is added to the same
    	// bundle.
    	super.onSaveInstanceState(outState);
    	//Save the data
    	outState.putBoolean(STATE_OF_SHOW_KEY, showInfo);
    }

    /**
     * This method makes sure the secret info is displayed.
     */
    private void showSecretInfo(){

    	//Show the info
    	showInfo = true;

        //Add all the relevant data to the content View
        View contentView = findViewById(R.id.content);
        // The revealed content container replaces the short preview below.
        contentView.setVisibility(View.VISIBLE);

        //Remove the simple preview view
        TextView debugView = (TextView) findViewById(R.id.debugmode_preview);
        debugView.setVisibility(View.GONE);

        //Create the HTML string
        if(content == null){
	        // Sections are labelled resource values followed by bold headed lists; for example,
	        // getProducts with ids "a" and "b" contributes "a<br/>b<br/>".
	        StringBuilder builder = new StringBuilder();
	        builder.append("<!DOCTYPE HTML><html><body>");
	        builder.append(getText(context, R.string.app_name));
	        builder.append(getText(context, R.string.app_compile_version));
	        builder.append(getText(context, R.string.generic_android_version));
	        builder.append(getText(context, R.string.google_analytics_property_id));
	        builder.append(getText(context, R.string.customer_prefix));
	        builder.append(getText(context, R.string.main_prefix));
	        builder.append("<br/><br/><b>Products:</b><br/>"+getProducts());
	        builder.append("<br/><br/><b>Ads URL:</b><br/>"+getAdsUrl());
	        // The kiosk source log comes from StringHelper, built from the application context.
	        builder.append("<br/><br/><b>Available URL:</b><br/>"+StringHelper.getKioskSourceLog(getApplicationContext()));
	        builder.append("<br/><br/><b>Authenticate URL:</b><br/>"+getAuthenticateUrl());
            builder.append("<br/><br/><b>Features:</b><br/>"+getActiveFeatures());
	        builder.append("</body></html>");

	        // Later reveals skip the building step and reload this exact string.
	        content = builder.toString();
        }

        WebView webView = ((WebView) contentView.findViewById(R.id.webview));
        // The MIME type comes from the text_html resource, and the HTML is passed as UTF-8 text.
        webView.loadData(content, context.getString(R.string.text_html), "UTF-8");
    }

    /**
     * Get a text line from a resource string
     * @param context
     * @param id
     * @return
     */
    private String getText(Context context, int id){

        // Build data string for preference
        String key = context.getResources().getResourceEntryName(id).replaceAll("_", " ");

        // Turns the resource entry name into a label by replacing underscores with spaces, so
        // app_name becomes "app name", then passes it through upperCaseFirstLetter and shows it in
        // bold above the value.
        return String.format("<br/><b>%s:</b><br/>%s<br/>", StringHelper.upperCaseFirstLetter(key), context.getString(id));
    }

    /**
     * This method creates a string of all the products configurated
     * @return the string
     */
    private String getProducts() {

    	StringBuilder product = new StringBuilder();

    	String[] products = context.getResources().getStringArray(
    			R.array.buy_product_ids);

    	// The list copy is only iterated, so an empty array yields an empty string.
    	ArrayList<String> list = new ArrayList<String>(Arrays.asList(products));

    	for(String item : list){
    		product.append(item);
    		product.append(LINE_BREAK);
    	}

    	return product.toString();
    }


    /**
     * This method generates the URL for the Ads called on the device.
     * @return The URL to retrieve the ads
     */
    private String getAdsUrl() {

        // Get the correct url
    	String adsSource = getString(R.string.url_adssource);

    	// When Emediate ads are enabled this template replaces the default ad source.
    	if(getResources().getBoolean(R.bool.have_emediate_ads)){
    		adsSource = getString(R.string.url_emediateads);
    	}

        // Get a unique identifier for this device
        String uniqueId = ReaderPreferenceUtilities.getPreferencesString(getApplicationContext(), "preference_unique_id");

        // Check device capacity
        String deviceType = Screen.getScreenDeviceType(getResources()).getName();

        // Fetch customer prefix
        String customer = getString(R.string.customer_prefix);

        // Both templates are filled with the customer prefix, then the device type name, then the
        // stored unique id, so their format specifiers must follow that order.
        return String.format(adsSource, customer, deviceType, uniqueId);
    }


    /**
     * This method takes the features array and sets a string containing all the features enabled in the app.
     */
    private String getActiveFeatures() {
        // Reads the features list that setupFeaturesList filled in onCreate.
        StringBuilder featureList = new StringBuilder();
        for(String featureString : features) {
            featureList.append(featureString);
            featureList.append(LINE_BREAK);
        }
        return featureList.toString();
    }

    /*
     * Methods & data used to take an accurate list of which features are enabled in building of the app.
     */
    List<Direction> swipes = new ArrayList<Direction>();
    /**
     * The swipes list grows with every recognised fling and is cleared only when the unlock
     * pattern matches; features is filled once per instance.
     */
    List<String> features = new ArrayList<String>();

    /**
     * Adds a readable label for each enabled boolean resource, in a fixed order that the page
     * keeps.
     */
    private void setupFeaturesList() {
        if (context.getResources().getBoolean(R.bool.archive_enabled)) {
            features.add("Archive");
        }
        if (context.getResources().getBoolean(R.bool.archive_search_enabled)) {
            features.add("Archive search");
        }
        if (context.getResources().getBoolean(R.bool.use_date_slider)) {
            features.add("Date slider");
        }
        if (context.getResources().getBoolean(R.bool.article_support_article_images)){
            features.add("Images in article view");
        }
        if (context.getResources().getBoolean(R.bool.article_use_category_in_list)) {
            features.add("Show category's in the article list");
        }
        if (context.getResources().getBoolean(R.bool.enable_share_article)) {
            features.add("Limited Sharing (Email etc)");
        }
        if (context.getResources().getBoolean(R.bool.enable_share_article_with_token)) {
            features.add("Full sharing (Facebook, twitter etc)");
        }
        if (context.getResources().getBoolean(R.bool.article_gallery)) {
            features.add("Gallery in the article view");
        }
        // The three page bar entries appear only when use_page_bar is true, and exactly one of
        // bottom or top is added.
        if (context.getResources().getBoolean(R.bool.use_page_bar)) {
            if(context.getResources().getBoolean(R.bool.page_bar_bottom)){
                features.add("Pagebar at the bottom");
            }
            else{
                features.add("Pagebar at the top");
            }
            if(context.getResources().getBoolean(R.bool.page_bar_show_page_number)){
                features.add("Pagebar is showing pagenumbers");
            }
            if (context.getResources().getBoolean(R.bool.page_bar_show_section_buttons)){
                features.add("Pagebar contains section buttons");
            }
        }
        if (context.getResources().getBoolean(R.bool.use_bookmarks)){
            features.add("Bookmarks");
        }
        if (context.getResources().getBoolean(R.bool.use_cloud_bookmarks)){
            features.add("Cloud bookmarks");
        }
        if (context.getResources().getBoolean(R.bool.show_hit_zone_click)) {
            features.add("Hitzone blink on click");
        }
        if (context.getResources().getBoolean(R.bool.show_enrichment_blinks)) {
            features.add("Enrichment blinks. (Blinking adds)");
        }
        if (context.getResources().getBoolean(R.bool.auto_delete_enable)){
            features.add("Auto delete");
        }
        if (context.getResources().getBoolean(R.bool.auto_download_enable)){
            features.add("Auto download");
        }
        if (context.getResources().getBoolean(R.bool.full_rss_enabled)) {
            features.add("Full RSS");
        }
        if (context.getResources().getBoolean(R.bool.have_emediate_ads)) {
            features.add("Integration to Emediate Ad System");
        }
        // Push notifications count as enabled whenever the sender id string is not empty, since no
        // boolean flag controls them.
        if (context.getResources().getString(R.string.google_cloud_messaging_app_sender_id).length() > 0) {
            features.add("Push Notifications");
        }
        if (context.getResources().getBoolean(R.bool.use_region_slider)) {
            features.add("Region Picker");
        }
        if (context.getResources().getBoolean(R.bool.rate_this_app_enabled)) {
            features.add("Rate this app");
        }
    }

    /*
     * Methods and data used to detect a correct swipe
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    /**
     * Created in onCreate and fed by gestureListener.
     */
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;

    /**
     * Fling directions recorded in swipes and compared by the pattern check.
     */
    private enum Direction{
        Up,
        Down,
        Left,
        Right
    };

    /**
     * Classifies each fling by comparing its start and end points against SWIPE_MIN_DISTANCE
     * pixels.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down makes the overlay's touch listener claim the gesture, so the
            // later move and up events reach the detector and a fling can be reported.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            try {
                // Vertical travel is tested first, so a fling from (0,300) to (200,100) counts as
                // Up even though its horizontal travel is the same size.
                if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
                    // up
                    swipes.add(Direction.Up);
                } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {
                    // Down
                    swipes.add(Direction.Down);
                } else {

                    // Horizontal directions are recorded only when vertical travel is 120 pixels
                    // or less, and shorter flings add nothing.
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
                        // Right to left
                        swipes.add(Direction.Left);
                    }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
                        swipes.add(Direction.Right);

                        // The pattern ends with Right, so the check runs only after a Right fling
                        // is appended.
                        checkForCorrectSwipeOrder();
                    }
                }

            } catch (Exception e) {
                // no operation
            }
            // Any exception while classifying is swallowed, and the fling is never reported as
            // consumed.
            return false;
        }

        /**
         * Looks only at the last eight entries, so wrong flings before the pattern do not block
         * it; clearing the list means the same history cannot trigger it a second time.
         */
        private void checkForCorrectSwipeOrder() {
            if (swipes.size() > 7) {
                if (swipes.get(swipes.size() - 8) == Direction.Up
                        && swipes.get(swipes.size() - 7) == Direction.Up
                        && swipes.get(swipes.size() - 6) == Direction.Down
                        && swipes.get(swipes.size() - 5) == Direction.Down
                        && swipes.get(swipes.size() - 4) == Direction.Left
                        && swipes.get(swipes.size() - 3) == Direction.Right
                        && swipes.get(swipes.size() - 2) == Direction.Left
                        && swipes.get(swipes.size() - 1) == Direction.Right) {
                    // We made the correct pattern, so lets show the debug
                    // information

                    swipes.clear();

                    // Clearing the list before revealing means a new match needs eight fresh
                    // flings.
                    showSecretInfo();
                }
            }
        }
    }

	/**
	 * Secret click listener on the email button
	 */
    public class SecretEmailOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            //Show email dialog
          Intent emailIntent = new Intent(
              android.content.Intent.ACTION_SEND);
          // The MIME type is the same text_html resource that is used for the WebView.
          emailIntent.setType(getString(R.string.text_html));
          emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
              "Debug data from " + getString(R.string.app_name));
          // The body is the cached page converted from HTML into styled text.
          emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(content));

          try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
          } catch (ActivityNotFoundException ex) {
            // The chooser throws when no activity handles ACTION_SEND, so the toast replaces it.
            Toast.makeText(InternalDebugActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
          }
        }
    }


    /**
     * Fills the url_authenticate template with eleven arguments: the empty string for every
     * user-specific slot, 0 for the second, the OS release ninth and "Android" tenth, so the
     * template must match these types and positions.
     */
    public String getAuthenticateUrl() {

        // Placeholder value for all user specific parameters
        String empty = context.getString(R.string.empty);

        // Build authenticate url
        return String.format(
            context.getResources().getString(R.string.url_authenticate),
            empty,
            Integer.valueOf(0),
            empty,
            empty,
            empty,
            empty,
            empty,
            empty,
            Build.VERSION.RELEASE,
            "Android",
            empty);
    }



}
