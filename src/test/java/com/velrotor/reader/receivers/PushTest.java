/*
 * Tests push handling against the shared content server. Starting from the launcher, the splash
 * screen leads to a registration service, and the server must record its registration id. The same
 * id can then be unregistered. A received message must post a notification whose intent opens the
 * splash screen, which shows the message and moves on only after the dialog is confirmed. handle
 * runs GCMIntentService with a given intent, standing in for Android's delivery.
 */
package com.velrotor.reader.receivers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.velrotor.reader.SplashScreenActivity;
import com.velrotor.reader.StructureEditionActivity;
import com.velrotor.reader.TestSupport;

import contentserver.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push: the launcher's registration with the content server, and a message through its notification to the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Held so the test can read the server's recorded registrations.
     */
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    private static void handle(Intent intent) {
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void registrationAndMessage() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        // Takes the activity the splash started off the queue, so later checks see only what
        // follows.
        shadowOf(app).getNextStartedActivity();
        // The registration intent must carry a registration_id; the server records it
        // asynchronously, so the test waits.
        Intent registration = TestSupport.runNextStartedService();
        final String id = registration.getStringExtra("registration_id");
        TestSupport.waitFor("the registration", () -> server.getRegistrations().contains(id));
        // The same action with an "unregistered" extra must remove the id from the server.
        handle(new Intent(registration.getAction()).putExtra("unregistered", id));
        TestSupport.waitFor("the unregistration", () -> !server.getRegistrations().contains(id));

        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A RECEIVE intent with a "message" extra must post exactly one notification whose text is
        // the message.
        handle(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Extra edition out"));
        TestSupport.waitFor("the notification", () -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Extra edition out", notification.extras.getString(Notification.EXTRA_TEXT));

        // The notification's PendingIntent opens the splash screen, which shows the message in the
        // PUSH_MESSAGE dialog fragment and starts nothing yet.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, opened).setup().get();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) splash.getSupportFragmentManager()
                .findFragmentByTag("com.velrotor.reader.PUSH_MESSAGE")).getDialog();
        assertEquals("Extra edition out", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's navigation is posted, so the looper is idled before
        // StructureEditionActivity is expected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(StructureEditionActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
