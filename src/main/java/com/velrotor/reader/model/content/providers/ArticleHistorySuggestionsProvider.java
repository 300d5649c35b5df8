/*
 * Recent-query suggestion provider whose constructor registers its authority and query-only mode
 * with the framework base class. The authority must match the provider's manifest declaration.
 */
package com.velrotor.reader.model.content.providers;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent search queries and offers them as suggestions in the search box.
 */
public class ArticleHistorySuggestionsProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = "fi.norvetix.areader.ArticleHistorySuggestionsProvider";
    public static final int MODE = DATABASE_MODE_QUERIES;

    public ArticleHistorySuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
