package com.velrotor.reader.fragments;

/**
 * Receives new data to show, such as a query or a search result set.
 */
public interface UpdateObserver {

	void update(Object data);
}
