package com.velrotor.reader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.velrotor.reader.fragments.dialogs.AlertDialogFragment;
import com.velrotor.reader.receivers.AutoDownloadReceiver;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.AnalyticsUtilities;

import java.util.UUID;

/**
 * The launcher: prepares the app (unique id, analytics, auto download alarm, push registration) and
 * opens the main screen. Started from a push notification it shows the message first.
 */
public class SplashScreenActivity extends FragmentActivity implements AlertDialogFragment.AlertDialog2Activity {

    public static final String UNIQUE_ID = "preference_unique_id";
    public static final String MESSAGE = "com.velrotor.reader.push_notification_message";
    public static final String FROM_NOTIFICATION = "com.velrotor.reader.is_started_from_notification";
    private static final String MESSAGE_DIALOG = "com.velrotor.reader.PUSH_MESSAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setGravity(Gravity.CENTER);
        setContentView(name);
        // A recreated instance keeps its restored message dialog and is already set up.
        if (savedInstanceState == null) {
            setup();
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void setup() {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("reader_preferences", Context.MODE_PRIVATE);
        if (preferences.getString(UNIQUE_ID, null) == null) {
            preferences.edit().putString(UNIQUE_ID, UUID.randomUUID().toString()).commit();
        }
        AnalyticsUtilities.setupTracker(context);
        new AutoDownloadReceiver(context);
        String senderId = getString(R.string.google_cloud_messaging_app_sender_id);
        if (senderId.length() > 0) {
            GCMRegistrar.register(this, senderId);
        }
    }

    private void handleIntent(Intent intent) {
        String message = intent.getStringExtra(MESSAGE);
        if (intent.getBooleanExtra(FROM_NOTIFICATION, false) && message != null) {
            // A newer message replaces one still shown; dismissing does not count as closing it.
            DialogFragment shown = (DialogFragment) getSupportFragmentManager().findFragmentByTag(MESSAGE_DIALOG);
            if (shown != null) {
                shown.dismiss();
            }
            AlertDialogFragment.newInstance(MESSAGE_DIALOG, R.string.notification_headline, message, R.string.ok)
                    .show(getSupportFragmentManager(), MESSAGE_DIALOG);
        } else {
            openMainScreen();
        }
    }

    private void openMainScreen() {
        ActivityUtility.startMainActivity(this, null);
        finish();
    }

    @Override
    public void onPositiveClick(String operation) {
        openMainScreen();
    }

    @Override
    public void onNegativeClick(String operation) {
        openMainScreen();
    }

    @Override
    public void onAlertDialogCancel(String operation) {
        openMainScreen();
    }
}
