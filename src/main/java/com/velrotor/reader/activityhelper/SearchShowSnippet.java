package com.velrotor.reader.activityhelper;

import com.velrotor.reader.model.content.search.SearchResult;
import com.velrotor.reader.model.content.search.SearchResultSet;

/**
 * Implemented by the activity that shows a search result picked in a result list.
 */
public interface SearchShowSnippet {

	void showSnippet(SearchResultSet searchResultSet, SearchResult searchResult);
}
