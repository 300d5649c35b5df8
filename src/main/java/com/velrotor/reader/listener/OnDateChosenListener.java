package com.velrotor.reader.listener;

/**
 * Receives the date picked in a date chooser dialog.
 */
public interface OnDateChosenListener {

	/**
	 * @param month 1-12, not zero-based
	 */
	void onDateChosen(int year, int month, int day);
}
