package com.velrotor.reader.activityhelper;

/**
 * Implemented by an activity whose fragments report access checks and busy states to it.
 */
public interface ToggleInterface {

	void toggleResult(boolean hasAccess);

	void toggleInterfaceEnabled(boolean enabled);
}
