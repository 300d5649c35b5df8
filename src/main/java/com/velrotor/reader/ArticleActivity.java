package com.velrotor.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.velrotor.reader.fragments.ArticleDialogFragment;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.Compatibility;

/**
 * Shows one article of a local search (ArticleDialogFragment) on screens without room for a side
 * pane.
 */
public class ArticleActivity extends FragmentActivity {

    public static final String ARTICLE = "com.velrotor.reader.article";
    public static final String SEARCH_RESULT_SET = "com.velrotor.reader.search_result_set";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.snippet_presentation);
        setContentView(container);
        Article article = (Article) getIntent().getSerializableExtra(ARTICLE);
        Compatibility.get().setupActionBar(this, article.getTitle());
        if (savedInstanceState == null) {
            SearchResultSet resultSet = (SearchResultSet) getIntent().getSerializableExtra(SEARCH_RESULT_SET);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.snippet_presentation, ArticleDialogFragment.newInstance(article, resultSet))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void startArticleActivity(Activity activity, Article article, SearchResultSet resultSet,
                                            ActivityUtility.ActivityAction action) {
        Intent intent = new Intent(activity, ArticleActivity.class);
        intent.putExtra(ARTICLE, article);
        intent.putExtra(SEARCH_RESULT_SET, resultSet);
        activity.startActivity(intent);
        if (action == ActivityUtility.ActivityAction.FINISH) {
            activity.finish();
        }
    }
}
