/*
 * Serializable pairing of a query string with its hits.
 */
package com.velrotor.reader.model.content.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The results of one search query.
 */
public class SearchResultSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String query;
    private final ArrayList<SearchResult> results;

    public SearchResultSet(String query, List<? extends SearchResult> results) {
        this.query = query;
        // The given list is copied into an ArrayList, so later changes to the caller's list do not
        // show here, and null becomes an empty list. getResults hands out this internal list
        // itself.
        this.results = results == null ? new ArrayList<SearchResult>() : new ArrayList<SearchResult>(results);
    }

    public String getQuery() {
        return query;
    }

    public List<SearchResult> getResults() {
        return results;
    }
}
