/*
 * Stand-in for EasyTracker of the Google Analytics for Android SDK, written from this app's caller
 * (GoogleAnalyticsTracker): only the members it calls. It stands in for the analytics service: every
 * hit (visit start and stop, page view, event, session start and stop) is logged with tag
 * "EasyTracker" together with the custom variables in force, and sent nowhere. Custom variables of
 * page scope (3) apply to the next hit only; those of session scope (2) end with the session. A visit
 * stop takes the null activity that its caller hands it once no visit is open.
 */
package com.google.android.apps.analytics.easytracking;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class EasyTracker {

	private static final String TAG = "EasyTracker";
	private static final int SCOPE_SESSION = 2, SCOPE_PAGE = 3;
	private static EasyTracker instance;

	/** Slot -> { name, value, scope }. */
	private final Map<Integer, Object[]> customVariables = new TreeMap<Integer, Object[]>();
	private String packageName = "";
	private int session;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getTracker() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public synchronized void setContext(Context context) {
		packageName = context.getPackageName();
	}

	public synchronized void startNewSession() {
		session++;
		hit("session start", "#" + session);
	}

	public synchronized void stopSession() {
		hit("session stop", "#" + session);
		removeVariables(SCOPE_SESSION);
	}

	public synchronized void setCustomerVar(int slot, String name, String value, int scope) {
		customVariables.put(slot, new Object[] { name, value, scope });
	}

	public synchronized void trackActivityStart(Activity activity) {
		hit("visit start", activity.getClass().getName());
	}

	public synchronized void trackActivityStop(Activity activity) {
		hit("visit stop", activity != null ? activity.getClass().getName() : "(no activity)");
	}

	public synchronized void trackPageView(String url) {
		hit("page view", url);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		hit("event", category + " | " + action + " | " + label + " | " + value);
	}

	private void hit(String kind, String what) {
		StringBuilder variables = new StringBuilder();
		for (Map.Entry<Integer, Object[]> entry : customVariables.entrySet()) {
			Object[] variable = entry.getValue();
			variables.append(' ').append(entry.getKey()).append(':').append(variable[0]).append('=')
					.append(variable[1]).append(" (scope ").append(variable[2]).append(')');
		}
		Log.i(TAG, packageName + " session " + session + ": " + kind + " " + what + "; variables:" + variables);
		removeVariables(SCOPE_PAGE);
	}

	private void removeVariables(int scope) {
		for (Iterator<Object[]> it = customVariables.values().iterator(); it.hasNext();) {
			if (((Integer) it.next()[2]) == scope) {
				it.remove();
			}
		}
	}
}
