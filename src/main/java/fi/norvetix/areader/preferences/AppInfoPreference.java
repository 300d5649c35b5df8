/*
 * Builds a read-only preference row whose summary is formatted once, at inflation, from the
 * package name, the version string, the integer from Compatibility.getVersionCode and a second
 * version string.
 */
package fi.norvetix.areader.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.velrotor.reader.utilities.Compatibility;

import fi.norvetix.areader.R;

public class AppInfoPreference extends Preference{


    public AppInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        int app_version = Compatibility.getVersionCode(context);
        String version = context.getString(R.string.version);
        String velrotor_version = context.getString(R.string.generic_android_version);
        // The argument order must match the placeholder order in the summary format resource.
        String summary = context.getString(R.string.preference_app_version_summary,
                context.getPackageName(),
                version,
                app_version,
                velrotor_version);
        this.setSummary(summary);
    }

}
