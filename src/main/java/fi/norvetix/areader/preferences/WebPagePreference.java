/*
 * Opens a URL in WebPageActivity when tapped, with the URL taken from the preference's XML
 * attribute. The constructor resolves the URL once. When it equals the feedback resource, that
 * resource is used as a format string and filled in before onClick passes the result as an intent
 * extra.
 */
package fi.norvetix.areader.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;

import com.velrotor.reader.WebPageActivity;

import fi.norvetix.areader.R;

public class WebPagePreference extends Preference{

    String url;

    public WebPagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray webpage = context.obtainStyledAttributes(attrs, R.styleable.WebPagePreferece, 0, 0);
        // Index 0 is the first attribute declared in the WebPagePreferece styleable.
        url = webpage.getString(0);
        webpage.recycle();

        // The feedback page gets device and app details filled into its URL
        if(url.equals(context.getString(R.string.preferences_feedback_url))) {
            SharedPreferences preferences = context.getSharedPreferences("reader_preferences", Context.MODE_PRIVATE);
            String udid = preferences.getString("preference_unique_id", "");
            // Uri.encode escapes spaces and reserved characters so each value can sit inside the
            // URL.
            String appVersion = Uri.encode(context.getString(R.string.app_name) + " " + context.getString(R.string.version));
            String osVersion = Uri.encode("Android " + Build.VERSION.RELEASE);
            String model = Uri.encode(Build.MODEL);

            // The format string needs four string placeholders in this order: identifier, app
            // version, OS version, model.
            url = String.format(url, udid, appVersion, osVersion, model);
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        Intent intent = new Intent(getContext(), WebPageActivity.class);
        intent.putExtra("com.velrotor.reader.link", url);
        getContext().startActivity(intent);
    }
}
