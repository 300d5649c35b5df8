/*
 * Tests AutoDownloadReceiver. localHour moves the default time zone so the current local hour is a
 * chosen value, and returns the expected alarm time. enable writes the auto-download preference
 * and creates the receiver, which schedules the first alarm. fire triggers the pending alarm,
 * checks the alarm it sets next, and returns any service it started. provisional writes the
 * server's provisionals.json with one issue of catalog 101 published a given number of days ago.
 * The default zone is restored after each test because localHour changes it for the whole JVM.
 */
package com.velrotor.reader.receivers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrotor.reader.TestSupport;
import com.velrotor.reader.utilities.network.DownloadService;
import com.velrotor.reader.utilities.network.DownloadUtilities;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The auto download alarm: scheduled at the HOURS, and on Wi-Fi downloading today's issue. */
@RunWith(RobolectricTestRunner.class)
public class AutoDownloadTest {

    /**
     * Captured when the class loads, before any test changes the default.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    /**
     * offset is chosen so UTC hour plus offset equals hour. For example, with UTC 10 and hour 2,
     * (2 - 10 + 36) % 24 - 12 = 4 - 12 = -8, giving "GMT-08:00" and local hour 2. Adding 36 keeps
     * the left side of % non-negative, so the offset lies in -12..11. The result is today's local
     * time at hour next, with zeroed minutes, seconds and milliseconds, moved by days.
     */
    private static long localHour(int hour, int next, int days) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = (hour - utc + 36) % 24 - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, next);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        at.add(Calendar.DATE, days);
        return at.getTimeInMillis();
    }

    /**
     * Reports a connected, available active network of the given type.
     */
    private void network(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    private void provisional(int daysAgo) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        // The published date is formatted as yyyyMMdd in the default zone, which localHour may
        // have shifted.
        Files.write(new File(TestSupport.data, "provisionals.json").toPath(), ("[{\"customer\":\"demo\",\"catalog\":101,"
                + "\"title\":\"Daily\",\"published\":\"" + new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + "\"}]").getBytes());
    }

    /**
     * Fires the pending alarm, waits for the receiver to schedule another, and compares times in
     * whole seconds. It returns null when no service was started.
     */
    private Intent fire(long next) throws Exception {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        TestSupport.waitFor("the next alarm", () -> alarms.peekNextScheduledAlarm() != null);
        assertEquals(next / 1000, alarms.peekNextScheduledAlarm().triggerAtTime / 1000);
        return shadowOf(app).getNextStartedService();
    }

    private void enable() {
        // The receiver is created after the preference is committed, so it reads it as enabled.
        app.getSharedPreferences("reader_preferences", 0).edit().putBoolean("com.velrotor.reader.use_auto_download", true).commit();
        new AutoDownloadReceiver(app);
    }

    @Test
    public void alarmOnWifiDownloadsTodaysIssue() throws Exception {
        // With local hour 2, the first alarm is expected at 3 o'clock today.
        long three = localHour(2, 3, 0);
        enable();
        assertEquals(three / 1000, alarms.peekNextScheduledAlarm().triggerAtTime / 1000);
        network(ConnectivityManager.TYPE_WIFI);
        provisional(0);
        // Wi-Fi plus an issue published today makes the alarm start a download; the next alarm
        // then moves to midnight tomorrow.
        Intent download = fire(localHour(2, 0, 1));
        // Running DownloadService with that intent fetches catalog 101 from the server, and the
        // test checks it byte for byte against the served file.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        File file = DownloadUtilities.getCatalogFile(app, "demo", 101);
        TestSupport.waitFor("the catalog", file::isFile);
        assertArrayEquals(Files.readAllBytes(new File(TestSupport.data, "catalogs/demo/101/articles.xml").toPath()),
                Files.readAllBytes(file.toPath()));
    }

    @Test
    public void withoutDownloadOnlyTheNextAlarmIsSet() throws Exception {
        new AutoDownloadReceiver(app);
        // With the preference unset, the receiver schedules nothing.
        assertNull(alarms.peekNextScheduledAlarm());
        // At local hour 6 no slot is left today, so the alarm is set for midnight tomorrow.
        long tomorrow = localHour(6, 0, 1);
        enable();
        assertEquals(tomorrow / 1000, alarms.peekNextScheduledAlarm().triggerAtTime / 1000);
        // The zone is shifted again to local hour 2; each no-download case below leaves the next
        // alarm at 3 o'clock today.
        long three = localHour(2, 3, 0);
        network(ConnectivityManager.TYPE_WIFI);
        // Yesterday's issue, then mobile data, then an empty list: none of them starts a service.
        provisional(1);
        assertNull(fire(three));
        network(ConnectivityManager.TYPE_MOBILE);
        provisional(0);
        assertNull(fire(three));
        network(ConnectivityManager.TYPE_WIFI);
        Files.write(new File(TestSupport.data, "provisionals.json").toPath(), "[]".getBytes());
        assertNull(fire(three));
    }
}
