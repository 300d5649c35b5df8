/*
 * Shows the settings screen bound to the reader_preferences file and reacts to the auto download
 * switch while the screen is in front. The listener is registered in onResume and removed in
 * onPause, so changes made while the screen is paused are not acted on here.
 */
package fi.norvetix.areader.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.velrotor.reader.receivers.AutoDownloadReceiver;

import fi.norvetix.areader.R;

/**
 * The settings screen, kept in reader_preferences. Turning auto download on schedules its alarm,
 * turning it off cancels it.
 */
@SuppressWarnings("deprecation")
public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String USE_AUTO_DOWNLOAD = "com.velrotor.reader.use_auto_download";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before addPreferencesFromResource, so that the loaded preferences read
        // and write reader_preferences rather than the default file.
        getPreferenceManager().setSharedPreferencesName("reader_preferences");
        addPreferencesFromResource(R.xml.preferences);
        // When the feature is disabled in resources, the switch is removed from the screen so the
        // user cannot change it here.
        if (!getResources().getBoolean(R.bool.auto_download_enable)) {
            Preference autoDownload = findPreference(USE_AUTO_DOWNLOAD);
            getPreferenceScreen().removePreference(autoDownload);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Every other key is ignored.
        if (!USE_AUTO_DOWNLOAD.equals(key)) {
            return;
        }
        // The value is stored by now, which AutoDownloadReceiver reads to decide on the alarm.
        if (preferences.getBoolean(key, false)) {
            new AutoDownloadReceiver(this);
        } else {
            AutoDownloadReceiver.cancelAlarms(this);
        }
    }
}
