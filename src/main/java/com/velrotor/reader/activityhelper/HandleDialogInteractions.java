package com.velrotor.reader.activityhelper;

/**
 * Implemented by an activity that handles the buttons of the dialogs it shows, by dialog tag.
 */
public interface HandleDialogInteractions {

	/**
	 * @return whether the click was handled
	 */
	boolean positiveButtonClick(String tag);

	boolean negativeButtonClick(String tag);
}
