/*
 * Fills a caller's format string with the app's singular or plural publication term, looking the
 * term up in resources on every call.
 */
package com.velrotor.reader.utilities.android;

import android.content.Context;

import com.velrotor.reader.R;

/**
 * Strings that name the publication in the app's own term (R.string.publication_term, such as "issue").
 */
public final class ResourcesUtilities {

	private ResourcesUtilities() {
	}

	/**
	 * @param id a format string taking the singular term as %1$s
	 */
	public static String getStringWithDefaultPublicationTerm(Context context, int id) {
		// The format string must place the term with %1$s; if it has no placeholder, the term is
		// silently ignored.
		return context.getString(id, context.getString(R.string.publication_term));
	}

	/**
	 * @param id a format string taking the plural term as %1$s
	 */
	public static String getStringWithDefaultPublicationsTerm(Context context, int id) {
		return context.getString(id, context.getString(R.string.publications_term));
	}
}
