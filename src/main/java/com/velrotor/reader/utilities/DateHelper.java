/*
 * Parses eight-digit year-month-day strings into Calendar values and reformats them with a pattern
 * and a locale.
 */
package com.velrotor.reader.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Converts the YYYYMMDD dates of the content server.
 */
public final class DateHelper {

	private DateHelper() {
	}

	/**
	 * @return that day at midnight, local time
	 * @throws IllegalArgumentException when date is not eight digits
	 */
	public static Calendar convertYYYYMMDD2Date(String date) {
		if (date == null || !date.matches("\\d{8}")) {
			throw new IllegalArgumentException("Not a YYYYMMDD date: " + date);
		}
		Calendar calendar = Calendar.getInstance();
		// clear zeroes every field, including the time of day, so the result is midnight. set
		// takes a month counted from 0, hence the minus one: month digits 03 become 2.
		calendar.clear();
		calendar.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1,
				Integer.parseInt(date.substring(6, 8)));
		return calendar;
	}

	/**
	 * @param format a SimpleDateFormat pattern
	 * @param locale such as "fi" or "fi_FI"; null or empty for the device's
	 * @return the formatted date; a date that is not YYYYMMDD comes back as it is ("" for null)
	 */
	public static String convertYYYYMMDD2Format(String date, String format, String locale) {
		if (date == null || !date.matches("\\d{8}")) {
			return date != null ? date : "";
		}
		Locale dateLocale = Locale.getDefault();
		if (locale != null && locale.length() > 0) {
			// Both underscore and hyphen separate language and country, so "fi_FI" and "fi-FI"
			// give the same Locale. Any parts after the country are dropped.
			String[] parts = locale.split("[_-]");
			dateLocale = new Locale(parts[0], parts.length > 1 ? parts[1] : "");
		}
		return new SimpleDateFormat(format, dateLocale).format(convertYYYYMMDD2Date(date).getTime());
	}
}
