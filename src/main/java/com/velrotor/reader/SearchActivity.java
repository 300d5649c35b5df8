/*
 * Runs a search screen that searches either locally through a catalog or through an archive, and
 * shows results and previews. handleIntent() rebuilds the catalog, article flag, query and search
 * target from the intent, saved state or the "app_data" bundle, and onCreate() uses them to pick
 * the title and target. searchLocal() combines that state with a resource flag to choose between
 * local article results and archive snippets. The first update() call creates and attaches a
 * results fragment; later calls forward data to the registered observers. In dual-pane layouts,
 * previews go into the snippet pane; otherwise another activity is started.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.velrotor.reader.activityhelper.SearchShowSnippet;
import com.velrotor.reader.fragments.ArticleDialogFragment;
import com.velrotor.reader.fragments.UpdateObserver;
import com.velrotor.reader.fragments.helper.AbstractSearchResultsFragment;
import com.velrotor.reader.fragments.helper.RequestArchiveSearchResults;
import com.velrotor.reader.fragments.search.ArchiveSearchResultFragment;
import com.velrotor.reader.fragments.search.ArchiveSnippetFragment;
import com.velrotor.reader.fragments.search.XMLSearchResultFragment;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.providers.ArticleHistorySuggestionsProvider;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResult;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.Compatibility;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AbstractArchiveSnippetActivity implements UpdateObserver, RequestArchiveSearchResults, SearchShowSnippet {

    @SuppressWarnings("unused")
    private static final String TAG = SearchActivity.class.toString();

    /**
     * Intent flags for the kiosk launch from the menu: they reuse an existing top instance and
     * clear the activities above it.
     */
    public static final int FLAGS = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;

    /**
     * Receives forwarded search data in update(). It starts empty, and its emptiness is what makes
     * update() create the results fragment instead of forwarding.
     */
    private List<UpdateObserver> observers = new ArrayList<UpdateObserver>();
    /**
     * Set in onCreate() from whether the layout has a snippet pane. It decides between in-place
     * fragments and separate activities.
     */
    private boolean dualPane = false;
    /**
     * Restored from intent or saved state by handleIntent(), then possibly overwritten in
     * onCreate().
     */
    private SearchType searchTarget = SearchType.None;
    private CatalogID catalogID = null;
    /**
     * Kept true only when a catalog is also set (see handleIntent()).
     */
    private boolean hasArticles = false;
    private String query = null;

    private enum SearchType {
        None, Local, Archive
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        handleIntent(savedInstanceState);
        String title = getString(com.velrotor.reader.R.string.search_headline);
        // A catalog takes precedence. Otherwise, the archive is chosen when it was already the
        // target or no query arrived, but only if the archive-search resource flag is on.
        // Otherwise, a query with no catalog means a library-wide local search. In the archive
        // branch the generic headline title is kept.
        if (isCurrent()) {
            title = ResourcesUtilities.getStringWithDefaultPublicationTerm(this, com.velrotor.reader.R.string.search_in_catalog);
            searchTarget = SearchType.Local;
        } else if (searchTarget == SearchType.Archive || query == null) {
            if (archiveSearchEnabled()) {
                searchTarget = SearchType.Archive;
            }
        } else {
            title = ResourcesUtilities.getStringWithDefaultPublicationsTerm(this, com.velrotor.reader.R.string.search_in_library);
            searchTarget = SearchType.Local;
        }
        
        if (findViewById(R.id.actionbar_compat) != null) {
            Compatibility.get().setupActionBar(this, title);
        } else {
            Compatibility.get().removeActionBar(this);
        }
        ActivityUtility.addIndeterminateProgress(this);

        // The presence of the snippet pane in the inflated layout is the single test for dual-pane
        // mode.
        dualPane = (findViewById(R.id.snippet_presentation) != null);
        // After recreation, the restored result fragment is looked up by tag, its container shown and
        // the fragment registered as an observer (not added again), so update() forwards data to it.
        AbstractSearchResultsFragment searchResultFragment = (AbstractSearchResultsFragment)getSupportFragmentManager().findFragmentByTag("com.velrotor.reader.ARCHIVE_SEARCH_RESULTS");
        if (searchResultFragment != null) {
            findViewById(R.id.archive_search_results).setVisibility(View.VISIBLE);
            observers.add(searchResultFragment);
        }

    }

    private boolean isCurrent() {
        // A search counts as "current" exactly when a catalog was supplied.
        return catalogID != null;
    }
    
    @Override
    protected boolean isPageVisit() {
        return isCurrent();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The preview in the snippet pane is dropped on every pause. On a later tap,
        // showSnippetPreviewFragment() therefore finds no fragment and builds a fresh one.
        final Fragment snippetPresentation = getSupportFragmentManager().findFragmentById(R.id.snippet_presentation);
        if (snippetPresentation != null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(snippetPresentation);
            transaction.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones handleIntent() reads back, so a recreated activity restores
        // the same catalog, query and target.
        outState.putBoolean("com.velrotor.reader.has_article", hasArticles);
        outState.putSerializable("com.velrotor.reader.catalog", catalogID);
        outState.putSerializable("com.velrotor.reader.query", query);
        outState.putSerializable("com.velrotor.reader.search.local", searchTarget);
        
    }
    
    @Override
    protected int getMenuResource() {
        return com.velrotor.reader.R.menu.search_menu_reference;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int itemId = item.getItemId();
        boolean result = true;
        // Returning false for unknown items lets other menu handling process them.
        if (itemId == android.R.id.home) {
            ActivityUtility.startMainActivity(this, null);
        } else if (itemId == com.velrotor.reader.R.id.menu_kiosk) {
            // The kiosk is started with FLAGS and this activity is finished, so it does not stay
            // on the back stack.
            KioskActivity.startKioskActivity(this, null, false, FLAGS);
            finish();
        } else if (itemId == com.velrotor.reader.R.id.menu_clear_search_history) {
            clearHistory();
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void update(Object data) {
        // For the first data, the fragment is built from it and added; the data is not also sent
        // through update(). Later results go to every registered observer, including a fragment
        // re-registered after recreation.
        if (observers.size() == 0) {
            final AbstractSearchResultsFragment fragment = createResultFragment(data);
            observers.add(fragment);
            showResultFragment(fragment);
        } else {
            for (UpdateObserver observer : observers) {
                observer.update(data);
            }
        }
    }

    @Override
    public void requestArchiveSearchResults(int offset) {
        // Paging is delegated to whatever fragment sits in the archive search interface container.
        // If it does not implement the request interface, nothing happens.
        final Fragment archiveSearchInterface = getSupportFragmentManager().findFragmentById(R.id.archive_search_interface);
        if (archiveSearchInterface instanceof RequestArchiveSearchResults) {
            ((RequestArchiveSearchResults)archiveSearchInterface).requestArchiveSearchResults(offset);
        }
    }

    @Override
    public void showSnippet(SearchResultSet searchResultSet, SearchResult searchResult) {
        // Local results are articles; otherwise both arguments must be the archive subtypes for
        // the casts to succeed. The spinner is turned off after either path.
        if (searchLocal()) {
            showArticle(searchResultSet, searchResult);
        } else {
            showSnippet((ArchiveSearchResultSet)searchResultSet, (ArchiveSearchResult)searchResult);
        }
        setSpinnerState(false);
    }

    public boolean isDualPane() {
        return dualPane;
    }
    
    public boolean searchLocal() {
        // A true archive-search resource flag always forces archive mode. Otherwise the search is
        // local when a catalog with articles was supplied or the target is Local. Example: flag
        // false, hasArticles false, target None gives false.
        return !archiveSearchEnabled() && (hasArticles || searchTarget == SearchType.Local);
    }
    
    private boolean archiveSearchEnabled() {
        return getResources().getBoolean(com.velrotor.reader.R.bool.archive_search_enabled);
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    private void handleIntent(Bundle savedInstanceState) {
        final Bundle bundle = getIntent().getBundleExtra("app_data");
        Intent intent = getIntent();
        // The catalog comes from intent or saved state first; the "app_data" bundle attached to
        // search intents is only a fallback.
        catalogID = (CatalogID) ActivityUtility.get(getIntent(), savedInstanceState, "com.velrotor.reader.catalog");
        if (catalogID == null && bundle != null) {
            catalogID = (CatalogID) bundle.getSerializable("com.velrotor.reader.catalog");
        }
        hasArticles = ActivityUtility.get(getIntent(), savedInstanceState, "com.velrotor.reader.has_article", hasArticles);
        if (!hasArticles && bundle != null) {
            hasArticles = bundle.getBoolean("com.velrotor.reader.has_article");
        }
        // `&` binds looser than `!=`, so this is hasArticles & (catalogID != null). A true flag
        // with a null catalog becomes false.
        hasArticles = hasArticles & catalogID != null;
        query = ActivityUtility.get(getIntent(), savedInstanceState, "com.velrotor.reader.query", null);
        // If no stored query exists, a standard search intent supplies the query via
        // SearchManager.QUERY.
        if (query == null) {
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                query = intent.getStringExtra(SearchManager.QUERY);
            }
        }
        // A null stored target leaves the field's current value, None on a fresh instance.
        SearchType storedTarget = (SearchType) ActivityUtility.get(getIntent(), savedInstanceState, "com.velrotor.reader.search.local");
        if (storedTarget != null) {
            searchTarget = storedTarget;
        }
    }

    private void clearHistory() { //@formatter:off
        // This clears the recent-query suggestions kept under the article history provider's
        // authority.
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, 
                ArticleHistorySuggestionsProvider.AUTHORITY,
                1); //@formatter:on
        suggestions.clearHistory();
    }

    private void showArticle(SearchResultSet resultSet, SearchResult searchResult) {
        // In dual-pane mode, the article opens as a fragment in the snippet pane. Otherwise
        // ArticleActivity is started, and this activity is kept running.
        if (dualPane) {
            Fragment fragment = ArticleDialogFragment.newInstance((Article)searchResult, resultSet);
            replaceFragment(fragment);
        } else {
            ArticleActivity.startArticleActivity(this, (Article)searchResult, resultSet, ActivityUtility.ActivityAction.KEEP_RUNNING);
        }
    }

    private void showSnippet(ArchiveSearchResultSet searchResultSet, ArchiveSearchResult searchResult) {
        //Need to know if we came in from a Catalog (intent, saved state or app_data, as handleIntent() read it).

        if (!Screen.isBigScreen(getResources()) && catalogID != null) {
            openCatalogWithSearchResults(searchResultSet, searchResult);
        } else {
            if (dualPane) {
                showSnippetPreviewFragment(searchResultSet, searchResult);
            } else {
                ArchiveSnippetActivity.startArchiveSnippetActivity(this, searchResultSet, searchResult);
            }
        }
    }

    private void showSnippetPreviewFragment(ArchiveSearchResultSet resultSet, ArchiveSearchResult result) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // An existing fragment in the snippet pane is updated in place rather than replaced, so
        // only the first preview creates a fragment.
        ArchiveSnippetFragment snippetFragment = (ArchiveSnippetFragment)fragmentManager.findFragmentById(R.id.snippet_presentation);
        if (snippetFragment == null) {
            snippetFragment = ArchiveSnippetFragment.newInstance(resultSet, result);
            replaceFragment(snippetFragment);
        } else {
            snippetFragment.updateView(resultSet, result);
        }
        
    }

    private void replaceFragment(Fragment fragment) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Both article and snippet fragments share this pane and tag, so each one replaces
        // whatever was there.
        fragmentTransaction.replace(R.id.snippet_presentation, fragment, "com.velrotor.reader.ARCHIVE_SNIPPET_PREVIEW");
        fragmentTransaction.commit();
    }

    private AbstractSearchResultsFragment createResultFragment(Object data) {
        AbstractSearchResultsFragment searchResultsFragment = null;
        // In local mode, data may be a result set, whose own query is used, or a plain query
        // string; any other type fails the String cast. In archive mode, data must be an archive
        // result set.
        if (searchLocal()) {
            if (data instanceof SearchResultSet) {
                SearchResultSet resultSet = (SearchResultSet) data;
                searchResultsFragment = XMLSearchResultFragment.newInstance(catalogID, resultSet.getQuery());
            } else {
                String query = (String) data;
                searchResultsFragment = XMLSearchResultFragment.newInstance(catalogID, query);
            }
        } else {
            ArchiveSearchResultSet resultSet = (ArchiveSearchResultSet) data;
            searchResultsFragment = ArchiveSearchResultFragment.newInstance(resultSet);
        }
        return searchResultsFragment;
    }

    private void showResultFragment(Fragment fragment) {
        // The container is made visible before the add. The tag is the one onCreate() looks up to
        // recover this fragment after recreation.
        View searchLayout = findViewById(R.id.archive_search_results);
        searchLayout.setVisibility(View.VISIBLE);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.archive_search_results, fragment, "com.velrotor.reader.ARCHIVE_SEARCH_RESULTS");
        fragmentTransaction.commit();
    }

    public static void startArchiveSearchActivity(Activity activity) {
        // Starts without a result set or catalog, which leads onCreate() toward archive mode when
        // there is no query.
        startArchiveSearchActivity(activity, null, null, false);
    }

    public static void startArchiveSearchActivity(Activity activity, SearchResultSet resultSet, CatalogID catalogID, boolean hasArticles) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("com.velrotor.reader.search_result_set", resultSet);
        intent.putExtra("com.velrotor.reader.catalog", catalogID);
        intent.putExtra("com.velrotor.reader.has_article", hasArticles);
        activity.startActivity(intent);
    }
   
}
