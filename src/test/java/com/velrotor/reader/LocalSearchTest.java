/*
 * Tests SearchActivity against catalog files that are placed in the app's storage before each
 * test. It covers searching every downloaded catalog or just one, opening a hit either as
 * ArticleActivity or in a pane on large screens, and the query history and its clearing. It also
 * checks that an unreadable catalog is skipped, that recreation with results works, and that a
 * second search shows its own results. The search helper builds the search intent, and found waits
 * until the result list holds exactly the expected count. Search and history work finish off the
 * main thread, so every check goes through TestSupport.waitFor, which keeps idling the main
 * looper.
 */
package com.velrotor.reader;

import static com.velrotor.reader.ArchiveSearchTest.list;
import static com.velrotor.reader.ArchiveSearchTest.type;
import static com.velrotor.reader.TestSupport.texts;
import static com.velrotor.reader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.velrotor.reader.fragments.ArticleDialogFragment;
import com.velrotor.reader.fragments.helper.AbstractSearchResultsFragment;
import com.velrotor.reader.fragments.search.XMLSearchResultFragment;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.providers.ArticleHistorySuggestionsProvider;
import com.velrotor.reader.utilities.network.DownloadUtilities;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Local search in the downloaded catalogs, its history, and recreation with results shown. */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchTest {

    /**
     * The Robolectric application for this test; catalog paths, the package manager and the
     * content resolver are all reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void download() throws Exception {
        // Copies catalogs 101 and 102 of customer "demo" from the stubs to the path
        // DownloadUtilities gives, so the app treats them as downloaded; REPLACE_EXISTING
        // overwrites a file already there, such as one a test truncated.
        for (int catalog = 101; catalog <= 102; catalog++) {
            File file = DownloadUtilities.getCatalogFile(app, "demo", catalog);
            // Files.copy does not create missing parent folders, so they are made first; the false
            // result when they already exist is ignored.
            file.getParentFile().mkdirs();
            Files.copy(Paths.get("stubs/data/catalogs/demo/" + catalog + "/articles.xml"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Builds an ACTION_SEARCH intent carrying the query and the catalog extra; a null catalog
     * means every downloaded catalog is searched, which is why "harbour" finds 3 hits across 101
     * and 102. setup() takes the activity through create, start, resume and visible.
     */
    private ActivityController<SearchActivity> search(String query, CatalogID catalog) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(app, SearchActivity.class)
                .putExtra(SearchManager.QUERY, query).putExtra("com.velrotor.reader.catalog", catalog);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup();
    }

    /**
     * found succeeds only when the list exists, holds exactly count rows and the screen shows some
     * text. The null check comes first because list(search) is null until results are shown. With
     * count 0, as at the catalog 103 search, the wait still depends on the non-empty screen text.
     */
    private SearchActivity found(String query, CatalogID catalog, final int count) throws Exception {
        final SearchActivity search = search(query, catalog).get();
        waitFor(count + " matches", () -> list(search) != null && list(search).getCount() == count && !texts(search).isEmpty());
        return search;
    }

    /**
     * Counts every row the history provider returns for its suggestions URI, with no projection or
     * selection; the cursor is closed in finally so a failing getCount does not leave it open.
     */
    private int history() {
        Cursor cursor = app.getContentResolver().query(Uri.parse("content://" + ArticleHistorySuggestionsProvider.AUTHORITY + "/suggestions"),
                null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void searchQueryListsAndOpensArticlesAndKeepsHistory() throws Exception {
        // Three hits, two from catalog 101 and one from 102, shown by the XML results fragment.
        SearchActivity search = found("harbour", null, 3);
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.archive_search_results) instanceof XMLSearchResultFragment);
        assertTrue(texts(search), texts(search).contains("Ferry timetable changes") && texts(search).contains("Harbour renewal plan"));
        // Row position 2 is expected to be "Harbour renewal plan"; on a normal screen the click
        // starts ArticleActivity with the Article serialized under ARTICLE.
        list(search).performItemClick(null, 2, 2);
        Intent article = shadowOf(search).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("Harbour renewal plan", ((Article) article.getSerializableExtra(ArticleActivity.ARTICLE)).getTitle());

        // History is written in the background, so the test waits for it; the single "harbour"
        // query leaves exactly one row. The clear menu item empties it at once, since 0 is
        // asserted without waiting.
        waitFor("the history", () -> history() == 1);
        shadowOf(search).clickMenuItem(R.id.menu_clear_search_history);
        assertEquals(0, history());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsTheArticleInThePane() throws Exception {
        SearchActivity search = found("harbour", null, 3);
        list(search).performItemClick(null, 0, 0);
        // The fragment transaction is posted, so the looper is idled before the pane is inspected;
        // no started activity proves the article stayed in the pane.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.snippet_presentation) instanceof ArticleDialogFragment);
        assertTrue(texts(search), texts(search).contains("leaves the harbour"));
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void catalogSearchOnlySearchesThatCatalogAndUnreadableCatalogsAreSkipped() throws Exception {
        // Limited to catalog 102, the search finds one hit, and the action bar title changes to
        // the single-issue wording.
        SearchActivity search = found("harbour", new CatalogID("demo", 102, "Weekly", "20261211"), 1);
        assertEquals("Search in this issue", search.getActionBar().getTitle());
        assertTrue(texts(search).contains("Harbour renewal plan"));
        // Catalog 103 was never copied, so its search must end with zero rows rather than fail.
        found("harbour", new CatalogID("demo", 103, "Daily", "20261215"), 0);
        // Truncates catalog 101 into broken XML; the search over all catalogs must still return
        // 102's one hit, so a parse failure drops that catalog instead of the whole search.
        Files.write(DownloadUtilities.getCatalogFile(app, "demo", 101).toPath(), "<catalog><article".getBytes());
        search = found("harbour", null, 1);
        assertTrue(texts(search).contains("Harbour renewal plan"));
    }

    @Test
    public void recreatingWithResultsShownShowsAndRegistersTheRestoredFragment() throws Exception {
        // The controller is kept so recreate() can be called, which means found cannot be used
        // here.
        ActivityController<SearchActivity> controller = search("harbour", null);
        waitFor("the matches", () -> list(controller.get()) != null && list(controller.get()).getCount() == 3);
        // recreate() destroys the activity and builds a new one from its saved state; the restored
        // results container must be visible again.
        final SearchActivity search = controller.recreate().get();
        assertEquals(View.VISIBLE, search.findViewById(R.id.archive_search_results).getVisibility());
        // After a new query on the recreated screen, exactly one AbstractSearchResultsFragment
        // must be registered, so the restored fragment is reused and not added a second time.
        type(search, "ferry");
        waitFor("one match", () -> list(search).getCount() == 1);
        int results = 0;
        for (Object fragment : search.getSupportFragmentManager().getFragments()) {
            results += fragment instanceof AbstractSearchResultsFragment ? 1 : 0;
        }
        assertEquals(1, results);
    }

    @Test
    public void secondSearchOnTheOpenSearchScreenShowsItsOwnResults() throws Exception {
        ActivityController<SearchActivity> open = search("harbour", null);
        waitFor("the matches", () -> list(open.get()) != null && list(open.get()).getCount() == 3);
        // Android hands the next search to the open screen when the manifest makes it single top, else to a new one.
        Intent next = new Intent(Intent.ACTION_SEARCH).setClass(app, SearchActivity.class).putExtra(SearchManager.QUERY, "museum");
        // Reads the launch mode the manifest gives SearchActivity, so the test follows the same
        // delivery path Android would.
        ActivityInfo info = app.getPackageManager().getActivityInfo(next.getComponent(), 0);
        // newIntent hands the intent to the already open activity; otherwise a fresh activity is
        // built and set up.
        final SearchActivity shown = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP ? open.newIntent(next).get()
                : Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        waitFor("the museum match", () -> texts(shown).contains("Museum night"));
        // The earlier harbour results must be gone, not shown beside the museum match.
        assertFalse(texts(shown).contains("Harbour renewal plan"));
    }
}
