package com.velrotor.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;

/**
 * Base of the screens that show archive search results: a progress spinner in the title bar and the
 * hand-over of a chosen result to the catalog screen that started the search.
 */
public abstract class AbstractArchiveSnippetActivity extends AbstractServerActivity {

    public static final String SEARCH_RESULT_SET = "com.velrotor.reader.search_result_set";
    public static final String SEARCH_RESULT = "com.velrotor.reader.search_result";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the subclass sets its content view.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    @Override
    public void setSpinnerState(final boolean state) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                ActivityUtility.setProgressBarVisibility(AbstractArchiveSnippetActivity.this, state);
            }
        });
    }

    /**
     * Returns the chosen result, with its result set, to the activity that started this one.
     */
    public void openCatalogWithSearchResults(ArchiveSearchResultSet resultSet, ArchiveSearchResult result) {
        Intent data = new Intent();
        data.putExtra(SEARCH_RESULT_SET, resultSet);
        data.putExtra(SEARCH_RESULT, result);
        setResult(RESULT_OK, data);
        finish();
    }
}
