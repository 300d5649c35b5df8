package fi.norvetix.areader.preferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import com.velrotor.reader.InternalDebugActivity;
import com.velrotor.reader.LoginActivity;
import com.velrotor.reader.WebPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fi.norvetix.areader.R;

/** The preferences screen, opened from the menu, and its items. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private PreferencesActivity open(String email) {
        LoginActivity from = Robolectric.setupActivity(LoginActivity.class);
        from.getSharedPreferences("reader_preferences", Context.MODE_PRIVATE).edit().putString("preference_unique_id", "u-1").commit();
        from.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit().putString("user_email", email).commit();
        shadowOf(from).clickMenuItem(R.id.menu_settings);
        return Robolectric.buildActivity(PreferencesActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private Intent click(PreferencesActivity screen, String key) {
        PreferenceScreen preferences = screen.getPreferenceScreen();
        for (int i = 0; i < preferences.getPreferenceCount(); i++) {
            if (key.equals(preferences.getPreference(i).getKey())) {
                screen.getListView().performItemClick(null, i, 0);
            }
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    private TextView loginButton(PreferencesActivity screen) {
        return (TextView) screen.findPreference("preference_login").getView(null, screen.getListView());
    }

    @Test
    public void menuOpensPreferencesAndTheirScreens() {
        PreferencesActivity screen = open(null);
        assertEquals("fi.norvetix.areader 1.0 (1), library 2.4", screen.findPreference("preference_app_info").getSummary());
        assertEquals(InternalDebugActivity.class.getName(), click(screen, "preference_app_info").getComponent().getClassName());
        assertEquals("Log in", loginButton(screen).getText().toString());
        assertEquals(LoginActivity.class.getName(), click(screen, "preference_login").getComponent().getClassName());
        Intent feedback = click(screen, "preference_feedback");
        assertEquals(WebPageActivity.class.getName(), feedback.getComponent().getClassName());
        assertTrue(feedback.getStringExtra("com.velrotor.reader.link"),
                feedback.getStringExtra("com.velrotor.reader.link").matches(".*/feedback\\?udid=u-1&app=AReader%201\\.0&os=Android%20.+&model=.+"));
    }

    @Test
    public void storedLoginShowsEmailAndUdidIsCopied() {
        PreferencesActivity screen = open("a@b.fi");
        TextView login = loginButton(screen);
        assertEquals("a@b.fi", login.getText().toString());
        assertNotNull(login.getCompoundDrawables()[0]);
        click(screen, "preference_udid");
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("u-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Kopioitu u-1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoDownloadBoxSetsAndCancelsTheAlarm() {
        PreferencesActivity screen = open(null);
        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        click(screen, PreferencesActivity.USE_AUTO_DOWNLOAD);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        click(screen, PreferencesActivity.USE_AUTO_DOWNLOAD);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
