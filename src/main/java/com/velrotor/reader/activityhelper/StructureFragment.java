package com.velrotor.reader.activityhelper;

import android.os.Bundle;

import com.velrotor.reader.model.content.Edition;

/**
 * A fragment that shows part of the edition structure.
 */
public interface StructureFragment {

	void setFolder(Edition folder);

	/**
	 * The folder set last has changed or is new: show it.
	 */
	void dataStructureChanged();

	/**
	 * @return whether this fragment owns the dialog with that tag and handled the click
	 */
	boolean handleDialogClick(String tag, boolean positiveClick);

	void setSavedInstanceState(Bundle savedInstanceState);
}
