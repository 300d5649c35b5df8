package com.velrotor.reader.billing.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.velrotor.reader.model.network.PostUpdater;

import java.util.List;

/**
 * Asks whether the store's in-app billing service can be bound on this device, stores the answer in
 * reader_preferences and then lets the updater know on the main thread.
 */
public class CheckBillingSupported implements Runnable {

    public static final String BILLING_SUPPORTED = "com.velrotor.reader.billing_supported";
    private static final String BILLING_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String BILLING_PACKAGE = "com.android.vending";

    private final Activity activity;
    private final PostUpdater updater;

    public CheckBillingSupported(Activity activity, PostUpdater updater) {
        this.activity = activity;
        this.updater = updater;
    }

    @Override
    public void run() {
        Intent intent = new Intent(BILLING_ACTION).setPackage(BILLING_PACKAGE);
        List<ResolveInfo> services = activity.getPackageManager().queryIntentServices(intent, 0);
        boolean supported = services != null && !services.isEmpty();
        activity.getSharedPreferences("reader_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean(BILLING_SUPPORTED, supported).commit();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updater.postUpdate();
            }
        });
    }
}
