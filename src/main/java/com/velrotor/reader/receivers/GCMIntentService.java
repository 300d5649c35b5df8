/*
 * Turns Google Cloud Messaging callbacks into app actions: a received message becomes a status-bar
 * notification whose tap opens the splash screen with the message text attached, while
 * registration and unregistration IDs are handed to CloudMessagingUtilities and errors are only
 * logged.
 */
package com.velrotor.reader.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.velrotor.reader.R;
import com.velrotor.reader.SplashScreenActivity;
import com.velrotor.reader.utilities.Compatibility;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Constructor
	 */
	public GCMIntentService() {
		super("");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.d("GCMBaseIntentService", "GCM did receive message");

		String message = intent.getExtras().getString("message");

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent notificationIntent = new Intent(context, SplashScreenActivity.class);
		notificationIntent.putExtra("com.velrotor.reader.push_notification_message", message);
		notificationIntent.putExtra("com.velrotor.reader.is_started_from_notification", true);
		// With both flags, an already running splash screen is brought to the top and reused
		// instead of stacking a new copy.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// A time-based request code keeps each PendingIntent separate, so FLAG_UPDATE_CURRENT does
		// not overwrite the extras of an earlier notification's intent.
		int requestCode = (int) (System.currentTimeMillis());

		PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification = Compatibility.get().createNotification(context, R.drawable.ic_stat_logo, context.getString(R.string.notification_headline), message, System.currentTimeMillis(), contentIntent);
		
		// A fixed notification ID means each new message replaces the previous notification rather
		// than adding another.
		notificationManager.notify(1337, notification);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d("GCMBaseIntentService", "GCM intent service error : " + errorId);  
	}
	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		CloudMessagingUtilities.sendRegisterNotification(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		CloudMessagingUtilities.sendUnRegisterNotification(context, registrationId);
	}
}
