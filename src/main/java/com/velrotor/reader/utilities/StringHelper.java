/*
 * Builds user-facing strings and URL strings, chiefly the kiosk's issue-list URL, from a customer
 * prefix read from reader_preferences with a resource fallback.
 */
package com.velrotor.reader.utilities;

import android.content.Context;
import android.net.Uri;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;

/**
 * String helpers and the strings built from the customer prefix.
 */
public final class StringHelper {

	private StringHelper() {
	}

	/**
	 * @return text with its first letter in upper case; null and "" are returned as they are
	 */
	public static String upperCaseFirstLetter(String text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		// Only the first char is changed, so "issue" gives "Issue" and the rest of the text keeps
		// its case.
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

	/**
	 * @return the stored default customer prefix (reader_preferences), else R.string.customer_prefix
	 */
	public static String getCustomerPrefix(Context context) {
		String prefix = ReaderPreferenceUtilities.getPreferencesString(context, "com.velrotor.reader.default_customer_prefix");
		// An empty stored prefix falls back to the resource, just as a missing one does.
		return prefix != null && prefix.length() > 0 ? prefix : context.getString(R.string.customer_prefix);
	}

	/**
	 * @return the URL the kiosk loads its list of issues from
	 */
	public static String getKioskSourceLog(Context context) {
		// The prefix is percent-encoded before it is formatted into the URL, so a space in it
		// becomes %20.
		return context.getString(R.string.url_provisionals, Uri.encode(getCustomerPrefix(context)));
	}
}
