package com.velrotor.reader.utilities;

/**
 * Interface handling custom action bars
 */
public interface CustomActionBarHandler {

	public void setupCustomActionBar();
	/**
	 * Read, together with showBackButton, by the level 7 setupActionBar.
	 */
	public String getActionBarTitle();
	public boolean showBackButton();

}
