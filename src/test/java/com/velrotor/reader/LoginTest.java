/*
 * Tests LoginActivity. The typed form is stored in the "user_preferences" shared preferences under
 * three keys and read back by a new instance. The tests also cover the static helpers
 * loginInformationTyped and clear, the menu items that open other screens, the message and
 * no-network dialogs, and the spinner, which disables the form and must survive recreation. The
 * prefs helper opens the same preferences file the activity writes, so tests can check it or set
 * it up directly.
 */
package com.velrotor.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The login screen: its form, dialogs, spinner and menu. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The views that setSpinnerState enables and disables together; the spinner test checks each
     * one.
     */
    private static final int[] FORM = {R.id.login_email, R.id.login_password, R.id.login_subscription_number, R.id.login_button};

    @Test
    public void formStoresTypedLoginAndMenuOpensScreens() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The login menu item is disabled while the login screen itself is shown.
        assertFalse(shadowOf(login).getOptionsMenu().findItem(R.id.menu_login).isEnabled());
        ((EditText) login.findViewById(R.id.login_email)).setText("a@b.fi");
        ((EditText) login.findViewById(R.id.login_password)).setText("pw");
        ((EditText) login.findViewById(R.id.login_subscription_number)).setText("42");
        // Clicking the button saves the form and finishes the activity.
        login.findViewById(R.id.login_button).performClick();
        assertTrue(login.isFinishing());
        // getAll must equal exactly these three entries, so no other keys may be written to the
        // file.
        Map<String, String> typed = new HashMap<String, String>();
        typed.put("user_email", "a@b.fi");
        typed.put("user_password", "pw");
        typed.put("user_subscription_number", "42");
        assertEquals(typed, prefs(login).getAll());
        assertTrue(LoginActivity.loginInformationTyped(login));
        // A new instance pre-fills the form from the stored email.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("a@b.fi", ((EditText) again.findViewById(R.id.login_email)).getText().toString());

        shadowOf(again).clickMenuItem(R.id.menu_kiosk);
        Intent kiosk = shadowOf(again).getNextStartedActivity();
        assertEquals(KioskActivity.class.getName(), kiosk.getComponent().getClassName());
        // Both flags must be set on the kiosk intent; masking with top ignores any other flags the
        // intent carries.
        int top = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(top, kiosk.getFlags() & top);
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertEquals(StructureEditionActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageDialogAndNoNetworkDialog() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The intent from startLoginActivity is built into a real LoginActivity, which shows the
        // text as an AlertDialog; that dialog is captured before anything else opens one.
        LoginActivity.startLoginActivity(host, "Log in again");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        // Even with a null message, the error variant marks its intent with error_login_key set to
        // true.
        LoginActivity.startLoginActivityWithError(host, null);
        assertTrue(shadowOf(host).getNextStartedActivity().getBooleanExtra("error_login_key", false));
        assertEquals("Log in again", shadowOf(message).getMessage());
        // A network is present by default, so no no-network dialog fragment is added.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("NO_NETWORK_DIALOG"));
        // Pausing the activity must dismiss the message dialog.
        controller.pause();
        assertFalse(message.isShowing());

        // A null active network makes the next LoginActivity add the NO_NETWORK_DIALOG fragment.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginActivity offline = Robolectric.setupActivity(LoginActivity.class);
        assertNotNull(offline.getSupportFragmentManager().findFragmentByTag("NO_NETWORK_DIALOG"));
        assertEquals("No network connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void spinnerTogglesTheForm() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // false means busy: every FORM view is disabled and the progress view is VISIBLE; true
        // reverses both. The looper is idled because the change may be posted.
        for (boolean enabled : new boolean[] {false, true}) {
            login.setSpinnerState(enabled);
            shadowOf(Looper.getMainLooper()).idle();
            for (int id : FORM) {
                assertEquals(enabled, login.findViewById(id).isEnabled());
            }
            assertEquals(enabled ? View.INVISIBLE : View.VISIBLE, login.findViewById(R.id.login_progress).getVisibility());
        }
    }

    @Test
    public void clearRemovesTypedLogin() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Empty strings under user_email and user_alternative_input count as nothing typed.
        prefs(login).edit().putString("user_email", "").putString("user_alternative_input", "").commit();
        assertFalse(LoginActivity.loginInformationTyped(login));
        prefs(login).edit().putString("user_email", "a@b.fi").putString("user_subscription_number", "42").commit();
        // After clear, stored email and subscription values no longer count as typed login
        // information.
        LoginActivity.clear(login);
        assertFalse(LoginActivity.loginInformationTyped(login));
    }

    @Test
    public void busySpinnerSurvivesTwoRecreations() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // The busy state is set, then the activity is rebuilt twice; the progress view must still
        // be visible, so the state survives two saved-state round trips, not just one.
        controller.get().setSpinnerState(false);
        controller.recreate().recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.login_progress).getVisibility());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
    }
}
