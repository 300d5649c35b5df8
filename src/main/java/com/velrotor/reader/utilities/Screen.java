/*
 * Classifies the device as a phone or a tablet from the configured screen-layout size, and tells
 * portrait from landscape by comparing the display's pixel dimensions.
 */
package com.velrotor.reader.utilities;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and orientation queries.
 */
public final class Screen {

	public enum DeviceType {
		PHONE("phone"), TABLET("tablet");

		private final String name;

		DeviceType(String name) {
			this.name = name;
		}

		/**
		 * @return the name sent to servers, such as the ads source
		 */
		public String getName() {
			return name;
		}
	}

	private Screen() {
	}

	/**
	 * @return whether the screen layout size is large or bigger
	 */
	public static boolean isBigScreen(Resources resources) {
		// The mask keeps only the size bits of screenLayout, so the large and xlarge sizes pass
		// while small, normal and undefined do not.
		int size = resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static DeviceType getScreenDeviceType(Resources resources) {
		return isBigScreen(resources) ? DeviceType.TABLET : DeviceType.PHONE;
	}

	public static boolean isInLandscape(DisplayMetrics displayMetrics) {
		// A square display is reported as portrait.
		return displayMetrics.widthPixels > displayMetrics.heightPixels;
	}
}
