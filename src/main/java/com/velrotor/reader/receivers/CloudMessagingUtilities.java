/*
 * Reports push registration and unregistration to the server by requesting a URL built from a
 * string resource with the registration id and the stored device id. Both public methods share
 * send, which encodes the values, makes a blocking request and only logs failures.
 */
package com.velrotor.reader.receivers;

import android.content.Context;
import android.util.Log;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.utilities.network.DownloadUtilities;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Tells the content server about push registrations of this device. The calls block until the server
 * answers, so they belong on a worker thread (the push service's own).
 */
public class CloudMessagingUtilities {

    private static final String TAG = CloudMessagingUtilities.class.getSimpleName();

    public static void sendRegisterNotification(Context context, String regId) {
        send(context, R.string.url_push_register, regId);
    }

    public static void sendUnRegisterNotification(Context context, String regId) {
        send(context, R.string.url_push_unregister, regId);
    }

    private static void send(Context context, int urlId, String regId) {
        // A missing unique id is sent as an empty value rather than stopping the request.
        String udid = ReaderPreferenceUtilities.getPreferencesString(context, "preference_unique_id");
        try {
            String url = context.getString(urlId, URLEncoder.encode(regId, "UTF-8"),
                    URLEncoder.encode(udid == null ? "" : udid, "UTF-8"));
            DownloadUtilities.downloadString(url);
            Log.d(TAG, "Server told: " + url);
        } catch (IOException e) {
            Log.w(TAG, "Telling the server about registration " + regId + " failed", e);
        }
    }
}
