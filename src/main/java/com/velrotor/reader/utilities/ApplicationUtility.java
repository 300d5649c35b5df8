/*
 * Checks whether any installed app can handle a store link for a package, by asking the package
 * manager for activities that match a VIEW intent.
 */
package com.velrotor.reader.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Queries about other applications.
 */
public final class ApplicationUtility {

	/** The store page of a package is this followed by the package name. */
	static final String STORE_PAGE = "market://details?id=";

	private ApplicationUtility() {
	}

	/**
	 * @return whether an app on this device can open the store page of packageName
	 */
	public static boolean availableOnGooglePlay(String packageName, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + packageName));
		// The method only queries and never starts anything, so no ActivityNotFoundException can
		// arise here.
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
