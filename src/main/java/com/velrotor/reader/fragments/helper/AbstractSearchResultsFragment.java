package com.velrotor.reader.fragments.helper;

import android.support.v4.app.Fragment;

import com.velrotor.reader.fragments.UpdateObserver;

/**
 * Base of the fragments that list search results; update() hands them new results or a new query.
 */
public abstract class AbstractSearchResultsFragment extends Fragment implements UpdateObserver {
}
