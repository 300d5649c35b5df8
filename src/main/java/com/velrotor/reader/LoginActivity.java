/*
 * Runs the login screen and passes the subscription dialog's callbacks, purchase requests and
 * activity results on to fragments that implement that callback. toggleInterfaceEnabled records
 * whether the spinner shows, then posts a task that enables or disables every Activity2Fragment
 * and updates both progress indicators. The spinner flag is saved and restored across recreation.
 * Static helpers start this activity with optional catalog, error or message extras, and check or
 * wipe the typed credentials in the "user_preferences" file.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.velrotor.reader.activityhelper.Activity2Fragment;
import com.velrotor.reader.activityhelper.ToggleInterface;
import com.velrotor.reader.fragments.dialogs.AlertDialogFragment;
import com.velrotor.reader.fragments.dialogs.SubscriptionPasswordDialogFragment;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.Compatibility;
import com.velrotor.reader.utilities.NetworksUtility;

import java.util.List;

/**
 * This activity serves to allow the user to enter his login credentials.
 */
@SuppressWarnings("deprecation")
public class LoginActivity extends AbstractServerActivity implements ToggleInterface, SubscriptionPasswordDialogFragment.SubscriptionPasswordDialogCallback, AlertDialogFragment.AlertDialog2Activity  {
	
	/**
	 * Class.toString() puts "class " in front of the qualified name, so that prefix is part of the
	 * tag.
	 */
	private final static String TAG = LoginActivity.class.toString();
	/**
	 * Kept so that onPause can dismiss the message dialog while it is attached.
	 */
	private AlertDialogFragment messageDialog;
    /**
     * Always the opposite of the last value passed to toggleInterfaceEnabled.
     */
    private boolean showingSpinner = false;
    private static final String SHOW_BUSY_KEY = "com.velrotor.reader.showing_spinner";
    /**
     * Also the intent extra key that startLoginActivity(Activity, String) sets and that onCreate
     * reads.
     */
    private static final String ERROR_MESSAGE_KEY = "login_message_key";

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.login_layout);

        String errorMessage = getIntent().getStringExtra(ERROR_MESSAGE_KEY);

        if(errorMessage != null){
        	// The operation string is used both as the dialog's operation and as its fragment tag,
        	// and it comes back in the dialog callbacks.
        	createMessageDialog(errorMessage, "com.velrotor.reader.LOGIN_MESSAGE");
        }

        // The bool resource chooses between a configured action bar and removing it completely.
        if(getResources().getBoolean(R.bool.actionbar_login)){
        	setupActionBar();
        }else{
        	Compatibility.get().removeActionBar(this);
        }

        if(savedInstanceState != null){
            // showingSpinner is restored with the progress bar, so the next save keeps it.
            showingSpinner = savedInstanceState.getBoolean(SHOW_BUSY_KEY, false);
            // The saved visibility is applied here directly, so the fragments are not toggled
            // during the restore.
            setProgressBarIndeterminateVisibility(showingSpinner);
        }
	}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A callback fragment gets the first chance at the result, and the superclass sees it only
        // if no fragment handled it.
        if(!requestPurchase(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
	public void onResume() {
		super.onResume();

        //Checks for network availability
        if (!NetworksUtility.isNetworkAvailable(getApplicationContext())) {
            //No network, show message
            AlertDialogFragment fragment = AlertDialogFragment.newInstance("NO_NETWORK_DIALOG",
                    R.string.error,
                    R.string.no_network,
                    R.string.ok);
            // Runs on every resume while the network is down, so the dialog can appear again each
            // time the screen returns.
            fragment.show(getSupportFragmentManager(), "NO_NETWORK_DIALOG");
        }
	}

    @Override
    protected void onPause() {
        super.onPause();

        // isAdded guards against dismissing a dialog that was never shown or is already detached.
        if(messageDialog != null && messageDialog.isAdded()){
            messageDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        // Stores the flag that onCreate reads back under the same key.
        outState.putBoolean(SHOW_BUSY_KEY, showingSpinner);
    }

    @Override
    protected int getMenuResource(){
        return R.menu.login_menu_reference;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        //Disabling the login button on login page
        MenuItem item = menu.findItem(R.id.menu_login);
        // The login entry is disabled because the user is already on the login screen.
        if(item != null){
            item.setEnabled(false);
        }

        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        // The superclass handles items first, and only unhandled ones fall through to the cases
        // below.
        if(super.onMenuItemSelected(featureId, item)){
            return true;
        }

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            ActivityUtility.startMainActivity(this, null);
            return true;
        } else if (itemId == R.id.menu_kiosk) {
            Intent intentKiosk = KioskActivity.getKioskActivityIntent(this, null, false);
            // CLEAR_TOP together with SINGLE_TOP reuses a kiosk instance that is already in the
            // task, and the activities above it are finished.
            intentKiosk.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentKiosk.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentKiosk);
            return true;
        }
        // Returns false for items that neither the superclass nor this method handles.
        return false;
    }

    private void createMessageDialog(String message, String operation){
		messageDialog = AlertDialogFragment.newInstance(operation, R.string.login_message_title, message, R.string.ok);
		messageDialog.show(getSupportFragmentManager(), operation);
	}
	
	private void setupActionBar(){

		Compatibility.get().setupActionBar(this, getString(R.string.action_bar_login));
		
		//This is for the indeterminate progress bar
		ActivityUtility.addIndeterminateProgress(this);
		// true means enabled: toggleInterfaceEnabled(true) sets showingSpinner to false and hides
		// both progress indicators.
		setSpinnerState(true);
	}


	
	@Override
	public void setSpinnerState(boolean state){
		// The state is passed through unchanged, so true enables the interface and hides the
		// spinner.
		toggleInterfaceEnabled(state);
	}

    @Override
    public void updateEmail(String email) {

        // The email goes to every callback fragment, unlike the purchase methods, which stop at
        // the first one.
        List<Fragment> fragments = getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof SubscriptionPasswordDialogFragment.SubscriptionPasswordDialogCallback) {
                ((SubscriptionPasswordDialogFragment.SubscriptionPasswordDialogCallback) fragment).updateEmail(email);
            }
        }
    }

    @Override
    public boolean requestPurchase() {
        // Only the first matching fragment answers, and the result is false when no fragment
        // implements the callback.
        List<Fragment> fragments = getFragments();
        for(Fragment fragment: fragments){
            if(fragment instanceof SubscriptionPasswordDialogFragment.SubscriptionPasswordDialogCallback){
                return ((SubscriptionPasswordDialogFragment.SubscriptionPasswordDialogCallback) fragment).requestPurchase();
            }
        }

        return false;
    }

    @Override
    public boolean requestPurchase(int requestCode, int resultCode, Intent data) {

        List<Fragment> fragments = getFragments();
        for(Fragment fragment: fragments){
            if(fragment instanceof SubscriptionPasswordDialogFragment.SubscriptionPasswordDialogCallback){
                // Returns that fragment's verdict on whether it handled the result, which
                // onActivityResult uses to decide whether to call the superclass.
                return ((SubscriptionPasswordDialogFragment.SubscriptionPasswordDialogCallback) fragment).requestPurchase(requestCode, resultCode, data);
            }
        }

        return false;
    }

    @Override
    public void onPositiveClick(String operation) {
        // Each of the three dialog outcomes re-enables the interface and hides the spinner.
        toggleInterfaceEnabled(true);
    }

    @Override
    public void onNegativeClick(String operation) {
        toggleInterfaceEnabled(true);
    }

    @Override
    public void onAlertDialogCancel(String operation) {
        toggleInterfaceEnabled(true);
    }

    @Override
    public void toggleResult(boolean hasAccess) {
        //Nothing to do here
    }

    @Override
    public void toggleInterfaceEnabled(final boolean enabled) {
        //If the spinner is shown, disable all the buttons and display the spinner.
        showingSpinner = !enabled;
        // The UI work is posted to the handler, and the task reads showingSpinner when it runs;
        // after two quick calls, both tasks apply the later value.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                List<Fragment> fragments = getFragments();
                for(Fragment fragment: fragments){
                    // Only fragments that implement Activity2Fragment are told to enable or
                    // disable their controls.
                    if(fragment instanceof Activity2Fragment){
                        ((Activity2Fragment) fragment).toggleInterfaceEnabled(enabled);
                    }
                }

                setProgressBarIndeterminateVisibility(showingSpinner);
                ProgressBar pb = (ProgressBar) findViewById(R.id.login_progress);
                if(showingSpinner){
                    pb.setVisibility(View.VISIBLE);
                }
                else{
                    // INVISIBLE hides the bar but keeps its layout space, so the views around it
                    // do not move.
                    pb.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public static boolean loginInformationTyped(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        String email = prefs.getString("user_email", null);
        String password = prefs.getString("user_password", null);
        String subscriptionNumber = prefs.getString("user_subscription_number", null);
        String alternative = prefs.getString("user_alternative_input", null);

        // True if any of the four stored fields is neither null nor empty; for example, only a
        // password of "x" gives true, and all four absent or "" gives false.
        return !(email == null || "".equals(email))
                || !(password == null || "".equals(password))
                || !(subscriptionNumber == null || "".equals(subscriptionNumber))
                || !(alternative == null || "".equals(alternative));
    }

    public static void clear(Context context) {
        // This is the same file that loginInformationTyped reads, and clear() removes every key in
        // it, not only the four login fields.
        SharedPreferences preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Removes all the typed login information. commit writes synchronously.
        editor.clear();
        editor.commit();
    }

    public static void startLoginActivity(Activity from, Provisional catalogId){

        Intent loginIntent = new Intent(from, LoginActivity.class);
        // The catalog travels under "catalog_id_key", and a null catalogId is stored as is.
        loginIntent.putExtra("catalog_id_key", catalogId);
        from.startActivity(loginIntent);
    }

    public static void startLoginActivityWithError(Activity from, Provisional catalogId){

        Intent loginIntent = new Intent(from, LoginActivity.class);
        loginIntent.putExtra("catalog_id_key", catalogId);
        // Sets the same catalog extra plus a true "error_login_key" flag.
        loginIntent.putExtra("error_login_key", true);
        from.startActivity(loginIntent);
    }


    public static void startLoginActivity(Activity from, String message){
        Intent loginIntent = new Intent(from, LoginActivity.class);
        // onCreate shows this message in a dialog when the activity opens.
        loginIntent.putExtra(ERROR_MESSAGE_KEY, message);
        from.startActivity(loginIntent);
    }

    public static void startLoginActivity(Activity from){
        Intent loginIntent = new Intent(from, LoginActivity.class);
        from.startActivity(loginIntent);
    }

    public static void start(Activity from, Intent intent){
        // setClass replaces any component already set on the intent and keeps its extras and
        // flags.
        intent.setClass(from, LoginActivity.class);
        from.startActivity(intent);
    }


}
