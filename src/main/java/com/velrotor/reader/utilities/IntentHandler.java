/*
 * Turns a configured click action name into an Action and carries it out using values from an
 * intent: either opening an edition screen or launching another app. When the target app is not
 * installed, its store page is opened instead. The store app is used if one can handle the store
 * link, otherwise the web page.
 */
package com.velrotor.reader.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.velrotor.reader.StructureEditionActivity;
import com.velrotor.reader.model.content.Edition;

/**
 * Carries out what a click on an edition is configured to do (layout attribute on_item_click_action).
 */
public class IntentHandler {

	private static final String TAG = IntentHandler.class.getSimpleName();
	private static final String WEB_STORE_PAGE = "https://play.google.com/store/apps/details?id=";

	public enum Action {
		/** Open the clicked edition (extra com.velrotor.reader.model.content.edition). */
		OPEN_EDITION,
		/** Open the app named in extra com.velrotor.reader.uri.target.package, else its store page. */
		OPEN_APPLICATION
	}

	/**
	 * @param name an Action name in any case, such as "open_application"
	 * @return that action; OPEN_EDITION for null or an unknown name
	 */
	public static Action getAction(String name) {
		for (Action action : Action.values()) {
			// Matching ignores case, and equalsIgnoreCase returns false for null, so a null name
			// falls through to the default.
			if (action.name().equalsIgnoreCase(name)) {
				return action;
			}
		}
		return Action.OPEN_EDITION;
	}

	public void handleAction(Activity activity, Action action, Intent intent) {
		if (action == Action.OPEN_APPLICATION) {
			openApplication(activity, intent.getStringExtra("com.velrotor.reader.uri.target.package"));
		} else {
			// A missing edition extra makes the click do nothing.
			Edition edition = (Edition) intent.getSerializableExtra("com.velrotor.reader.model.content.edition");
			if (edition != null) {
				StructureEditionActivity.start(activity, edition);
			}
		}
	}

	private void openApplication(Activity activity, String packageName) {
		if (packageName == null || packageName.length() == 0) {
			Log.w(TAG, "No target package to open");
			return;
		}
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launch == null) {
			String page = ApplicationUtility.availableOnGooglePlay(packageName, activity)
					? ApplicationUtility.STORE_PAGE : WEB_STORE_PAGE;
			launch = new Intent(Intent.ACTION_VIEW, Uri.parse(page + packageName));
		}
		// Even the web page may have no handler, so a failed start is logged instead of crashing
		// the screen.
		try {
			activity.startActivity(launch);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "Nothing can open " + packageName, e);
		}
	}
}
