/*
 * Single manifest entry point that forwards only auto download broadcasts, calling a new
 * AutoDownloadReceiver directly with the same context and intent. Broadcasts with any other action
 * are ignored.
 */
package com.velrotor.reader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver declared in the manifest; hands the auto download alarm on to AutoDownloadReceiver.
 */
public class ReaderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AutoDownloadReceiver.AUTO_DOWNLOAD.equals(intent.getAction())) {
            new AutoDownloadReceiver().onReceive(context, intent);
        }
    }
}
