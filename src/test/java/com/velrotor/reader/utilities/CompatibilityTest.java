/*
 * Exercises the Compatibility instance for the running API level. It builds a notification,
 * reports the storage path, and computes byte counts from StatFs. It also checks the date slider
 * flag, sets a view background, and must run started AsyncTasks at the same time.
 */
package com.velrotor.reader.utilities;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.StatFs;
import android.view.View;

import com.velrotor.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The compatibility instance for this API level. */
@RunWith(RobolectricTestRunner.class)
public class CompatibilityTest {

    @Test
    public void instanceServesTheJobs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Compatibility compatibility = Compatibility.get();
        // The notification must keep this exact PendingIntent instance, along with the title, text
        // and time 5.
        PendingIntent open = PendingIntent.getActivity(context, 1, new Intent(), 0);
        Notification notification = compatibility.createNotification(context, R.drawable.ic_stat_logo, "News", "Out now", 5L, open);
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Out now", notification.extras.getString(Notification.EXTRA_TEXT));
        assertSame(open, notification.contentIntent);
        assertEquals(5L, notification.when);

        File storage = compatibility.getApplicationStoragePath(context);
        assertEquals(context.getExternalFilesDir(null), storage);
        // Registers 1000000 total blocks, 600000 free and 500000 available. The expected free
        // bytes use 600000, so getFreeBytes counts free blocks, not available ones. 1000000L keeps
        // the product a long; as an int it would overflow once the block size passes 2147.
        ShadowStatFs.registerStats(storage, 1000000, 600000, 500000);
        StatFs stats = new StatFs(storage.getPath());
        assertEquals(1000000L * stats.getBlockSize(), compatibility.getTotalBytes(stats));
        assertEquals(600000L * stats.getBlockSize(), compatibility.getFreeBytes(stats));

        assertFalse(compatibility.useDateSlider());
        View view = new View(context);
        ColorDrawable background = new ColorDrawable();
        compatibility.setViewBackgroundDrawable(view, background);
        assertSame(background, view.getBackground());

        // Each task counts down, then waits up to 2 seconds for the other. Both return true only
        // if they run at the same time, so if startTask ran them one after another, the first
        // would time out and return false. get bounds each wait at 5 seconds.
        final CountDownLatch both = new CountDownLatch(2);
        List<AsyncTask<Void, Void, Boolean>> tasks = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... nothing) {
                    both.countDown();
                    try {
                        return both.await(2, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        return false;
                    }
                }
            };
            compatibility.startTask(task);
            tasks.add(task);
        }
        for (AsyncTask<Void, Void, Boolean> task : tasks) {
            assertTrue(task.get(5, TimeUnit.SECONDS));
        }
    }
}
