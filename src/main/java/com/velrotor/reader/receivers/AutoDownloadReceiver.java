package com.velrotor.reader.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.utilities.AnalyticsUtilities;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.utilities.network.DownloadUtilities;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AutoDownloadReceiver extends BroadcastReceiver {

    public static final String AUTO_DOWNLOAD = "com.velrotor.reader.AUTO_DOWNLOAD";
    /**
     * Hours of the day at which the alarm may fire. Keep them ascending, because the scheduler
     * takes the first entry later than the current hour and otherwise falls back to the first
     * entry.
     */
    public static final int[] HOURS = new int[] {0, 1, 2, 3, 4, 5, 6};
    public static final int SECONDS_IN_A_DAY = 24 * 60 * 60;
    private static final String TAG = AutoDownloadReceiver.class.toString();

    /**
     * public constructor is necessary
     */
    public AutoDownloadReceiver() {

    }

    /**
     * Constructor that starts the auto download alarm if auto download is enabled
     */
    public AutoDownloadReceiver(final Context context) {
        // Scheduling starts here only when the preference is on; otherwise no alarm is set.
        boolean useAutoDownload = ReaderPreferenceUtilities.getPreferenceBoolean(context, "com.velrotor.reader.use_auto_download");
        if (useAutoDownload) {
            // Passing false schedules the next hour in HOURS rather than skipping to tomorrow.
            startAlarm(context, false);
        }
    }

    @Override
    public void onReceive(final Context receiverContext, final Intent intent) {
        // As this method is called on the main thread, we load the issues in the thread below.
        final Context context = receiverContext.getApplicationContext();
        Log.d(TAG, context.getString(R.string.log_debug_started));
        // Created on the thread running onReceive, so the posted startAlarm runs back on that
        // thread and not on the worker.
        final Handler handler = new Handler();
        AnalyticsUtilities.setupTracker(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean issueDownloading = false;
                // Only connection type 1 attempts a download; any other type just reschedules.
                if (NetworksUtility.getConnectionType(context) == 1) {
                    try {
                        // Only the first provisional returned is considered; an empty list only reschedules.
                        List<Provisional> provisionals = Provisional.getProvisionals(context);
                        Provisional provisional = provisionals.isEmpty() ? null : provisionals.get(0);
                        if (provisional != null && isProvisionalFromToday(provisional)) {
                            DisplayMetrics displaymetrics = new DisplayMetrics();
                            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
                            DownloadUtilities.startBackgroundDownloadService(context, provisional, displaymetrics);
                            issueDownloading = true;
                        }
                    }
                    catch (IOException e) {
                        Log.w(TAG , context.getString(R.string.log_debug_io_exception_caught));
                    }
                }
                // Copied into a final local because the anonymous Runnable can only capture final
                // variables.
                final boolean issueDownloadingFinal = issueDownloading;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on every pass, including no download, no current provisional or an
                        // IOException, so the alarm chain never stops.
                        startAlarm(context, issueDownloadingFinal);
                    }
                });
            }
        }).start();

    }

    /**
     * Check if the provisional is from to day or later
     */
    private boolean isProvisionalFromToday(Provisional provisional) {
        Calendar published = DateHelper.convertYYYYMMDD2Date(provisional.getPublished());
        // As we do not know the timezone we set the last hour of the day
        published.set(Calendar.HOUR, 23);
        published.set(Calendar.MINUTE, 1);
        published.set(Calendar.SECOND, 0);
        published.set(Calendar.MILLISECOND, 0);
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTimeInMillis(System.currentTimeMillis());
        // True only while now is before the cutoff built on the published date, so older
        // provisionals are not downloaded.
        if (currentCal.before(published)) {
            return true;
        }
        return false;
    }

    /**
     * Starts the alarm to call the method when the alarm is triggered
     */
    private void startAlarm(Context context, boolean issuedDownloaded) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long time = calculateNextTimeToStartAlarm(context, issuedDownloaded);
        // A one-shot alarm that wakes the device; each onReceive sets the next one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, createPendingIntent(context));
    }

    /**
     * Calculate the time for next time to start the alarm
     * @return The time in milliseconds to start the alarm
     */
    private long calculateNextTimeToStartAlarm(Context context, boolean issueStartedDownloading) {
        int currentHour;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nextHour = HOURS[0];
        for(int hour : HOURS) {
            // Strictly later, so an alarm firing at 3:00 schedules 4:00, not 3:00 again. From 6:00
            // on nothing matches and nextHour stays HOURS[0].
            if (currentHour < hour) {
                nextHour = hour;
                break;
            }
        }
        calendar.set(Calendar.HOUR_OF_DAY, nextHour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Past the last hour, or once a download has started, the rest of today is skipped. With a
        // download started at 2:15, the next alarm is 0:00 tomorrow; at 22:00 it is also 0:00
        // tomorrow.
        if (nextHour == HOURS[0] || issueStartedDownloading) {
            // Next time is first thing the next morning
            calendar.set(Calendar.HOUR_OF_DAY, HOURS[0]);
            calendar.add(Calendar.SECOND, SECONDS_IN_A_DAY);
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.datetime));
        Log.d(TAG, context.getString(R.string.log_debug_auto_download_alarm_time, simpleDateFormat.format(calendar.getTime())));
        return calendar.getTimeInMillis();
    }

    /**
     * Create a PendingIntent with calling the AUTO_DOWNLOAD action
     */
    private static PendingIntent createPendingIntent(Context context) {
        Intent alarmIntent = new Intent(context, ReaderReceiver.class);
        alarmIntent.setAction(AUTO_DOWNLOAD);
        // A fixed request code and an identical intent give the same PendingIntent each time, so a
        // new alarm replaces the pending one and cancelAlarms matches it.
        return PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Cancel the auto downloading alarm
     */
    public static void cancelAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createPendingIntent(context));
    }
}
