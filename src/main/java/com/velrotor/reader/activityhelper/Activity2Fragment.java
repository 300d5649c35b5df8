package com.velrotor.reader.activityhelper;

/**
 * Calls from an activity to its fragments.
 */
public interface Activity2Fragment {

	void toggleInterfaceEnabled(boolean enabled);
}
