/*
 * Holds one process-wide analytics tracker, created lazily on the first request. Both methods
 * synchronize on the class, so concurrent first calls set it up only once.
 */
package com.velrotor.reader.utilities;

import android.content.Context;

import com.velrotor.reader.R;
import com.velrotor.reader.utilities.statistic.AnalyticsTracker;
import com.velrotor.reader.utilities.statistic.GoogleAnalyticsTracker;

/**
 * Keeps the app's analytics tracker: the Google Analytics one when google_analytics_property_id is
 * set, else a tracker that ignores every call.
 */
public final class AnalyticsUtilities {

	private static AnalyticsTracker tracker;

	private AnalyticsUtilities() {
	}

	public static synchronized AnalyticsTracker setupTracker(Context context) {
		// The application context is preferred so the static tracker does not hold on to an
		// activity. The given context is used only when there is no application context.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		String propertyId = appContext.getString(R.string.google_analytics_property_id);
		if (propertyId != null && propertyId.length() > 0) {
			tracker = GoogleAnalyticsTracker.getInstance(appContext, propertyId);
		} else {
			tracker = AnalyticsTracker.AnalyticsTrackerProxy.newInstance(appContext.getPackageName());
		}
		return tracker;
	}

	/**
	 * @return the kept tracker, set up first when there is none yet
	 */
	public static synchronized AnalyticsTracker getTracker(Context context) {
		return tracker != null ? tracker : setupTracker(context);
	}
}
