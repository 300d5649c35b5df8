package com.velrotor.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.velrotor.reader.fragments.search.ArchiveSnippetFragment;
import com.velrotor.reader.model.content.providers.ArticleHistorySuggestionsProvider;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.Compatibility;

/**
 * Shows one archive search result (ArchiveSnippetFragment) on screens without room for a side pane.
 */
public class ArchiveSnippetActivity extends AbstractArchiveSnippetActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.snippet_presentation);
        setContentView(container);
        Compatibility.get().setupActionBar(this, getString(R.string.search_headline));
        ActivityUtility.addIndeterminateProgress(this);
        if (savedInstanceState == null) {
            ArchiveSearchResultSet resultSet = (ArchiveSearchResultSet) getIntent().getSerializableExtra(SEARCH_RESULT_SET);
            ArchiveSearchResult result = (ArchiveSearchResult) getIntent().getSerializableExtra(SEARCH_RESULT);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.snippet_presentation, ArchiveSnippetFragment.newInstance(resultSet, result))
                    .commit();
        }
    }

    @Override
    protected int getMenuResource() {
        return R.menu.search_menu_reference;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (super.onMenuItemSelected(featureId, item)) {
            return true;
        }
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.menu_kiosk) {
            KioskActivity.startKioskActivity(this, null, false, SearchActivity.FLAGS);
        } else if (itemId == R.id.menu_clear_search_history) {
            new SearchRecentSuggestions(this, ArticleHistorySuggestionsProvider.AUTHORITY,
                    ArticleHistorySuggestionsProvider.MODE).clearHistory();
        } else {
            return false;
        }
        return true;
    }

    public static void startArchiveSnippetActivity(Activity activity, ArchiveSearchResultSet resultSet, ArchiveSearchResult result) {
        Intent intent = new Intent(activity, ArchiveSnippetActivity.class);
        intent.putExtra(SEARCH_RESULT_SET, resultSet);
        intent.putExtra(SEARCH_RESULT, result);
        activity.startActivity(intent);
    }
}
