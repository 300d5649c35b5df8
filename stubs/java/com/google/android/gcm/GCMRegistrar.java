/*
 * Stand-in for GCMRegistrar of the Google Cloud Messaging client library (gcm.jar), written from this
 * app's callers: only register(). It plays the push service's part of a registration: it makes a new
 * registration id and hands it to the app's own GCM service (the service declared with an intent
 * filter for com.google.android.c2dm.intent.REGISTRATION) in a REGISTRATION intent with extra
 * registration_id.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	/**
	 * @throws IllegalArgumentException without sender ids
	 * @throws IllegalStateException    when the app declares no service for REGISTRATION intents
	 */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No sender id to register with");
		}
		Intent query = new Intent(GCMBaseIntentService.ACTION_REGISTRATION).setPackage(context.getPackageName());
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
		if (services == null || services.isEmpty()) {
			throw new IllegalStateException("No service of " + context.getPackageName() + " handles "
					+ GCMBaseIntentService.ACTION_REGISTRATION);
		}
		ServiceInfo service = services.get(0).serviceInfo;
		Intent registration = new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
				.setClassName(service.packageName, service.name)
				.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		context.startService(registration);
	}
}
