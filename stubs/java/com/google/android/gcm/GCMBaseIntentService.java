/*
 * Stand-in for GCMBaseIntentService of the Google Cloud Messaging client library (gcm.jar), written
 * from this app's callers: only what GCMIntentService uses. It dispatches the push service's
 * intents to the callbacks:
 *   com.google.android.c2dm.intent.RECEIVE                          -> onMessage
 *   com.google.android.c2dm.intent.REGISTRATION, extra error        -> onError(error)
 *                                               extra unregistered  -> onUnregistered(its value, the registration id)
 *                                               extra registration_id -> onRegistered(registration id)
 * GCMRegistrar.register sends the REGISTRATION intent; a push message is a RECEIVE intent with extra
 * "message" started on the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	/**
	 * @param senderIds the sender ids this app registers with; they name the worker thread
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService[" + TextUtils.join(",", senderIds) + "]");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_RECEIVE.equals(action)) {
			onMessage(this, intent);
		} else if (ACTION_REGISTRATION.equals(action)) {
			String error = intent.getStringExtra("error");
			String unregistered = intent.getStringExtra("unregistered");
			String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			if (error != null) {
				onError(this, error);
			} else if (unregistered != null) {
				onUnregistered(this, unregistered);
			} else if (registrationId != null) {
				onRegistered(this, registrationId);
			}
		}
	}
}
