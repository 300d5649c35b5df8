/*
 * Runs on the IntentService worker thread, one intent at a time. It reads the provisional and the
 * screen width from the extras, builds the catalog XML URL from them, and saves the answer to the
 * catalog's file through DownloadUtilities. Failures are only logged, so whoever started the
 * service gets no result back.
 */
package com.velrotor.reader.utilities.network;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Provisional;

import java.io.File;
import java.io.IOException;

/**
 * Downloads a catalog's article XML in the background into DownloadUtilities.getCatalogFile.
 */
public class DownloadService extends IntentService {

    public static final String EXTRA_PROVISIONAL = "com.velrotor.reader.download.provisional";
    public static final String EXTRA_WIDTH = "com.velrotor.reader.download.width";
    private static final String TAG = DownloadService.class.getSimpleName();

    public DownloadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Provisional provisional = (Provisional) intent.getSerializableExtra(EXTRA_PROVISIONAL);
        if (provisional == null) {
            Log.w(TAG, "No provisional to download");
            return;
        }
        String url = getString(R.string.url_catalog_xml, provisional.getCustomer(), provisional.getCatalog(),
                intent.getIntExtra(EXTRA_WIDTH, 0));
        File target = DownloadUtilities.getCatalogFile(this, provisional.getCustomer(), provisional.getCatalog());
        try {
            DownloadUtilities.downloadToFile(url, target);
            Log.d(TAG, "Downloaded " + url + " to " + target);
        } catch (IOException e) {
            Log.w(TAG, "Download of " + url + " failed", e);
        }
    }
}
