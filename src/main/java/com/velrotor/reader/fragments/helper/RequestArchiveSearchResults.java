/*
 * Lets the result list ask its host for the next archive page.
 */
package com.velrotor.reader.fragments.helper;

/**
 * Asks for the page of archive search results that starts at offset.
 */
public interface RequestArchiveSearchResults {

	void requestArchiveSearchResults(int offset);
}
