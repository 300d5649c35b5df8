/*
 * Drives the archive search screen against the test content server. Covers typing a query and
 * pressing the search button, paging with the last row of the result list, and opening a result. A
 * result opens as a separate snippet activity, or in a pane beside the list on large screens.
 * Empty and failed searches are checked by pointing the stored customer prefix at other customers.
 */
package com.velrotor.reader;

import static com.velrotor.reader.TestSupport.texts;
import static com.velrotor.reader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotor.reader.fragments.search.ArchiveSearchResultFragment;
import com.velrotor.reader.fragments.search.ArchiveSnippetFragment;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Archive search: the typed query, the server's pages, the snippet. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveSearchTest {

    @BeforeClass
    public static void start() throws Exception {
        TestSupport.startServer();
    }

    @AfterClass
    public static void stop() {
        TestSupport.stopServer();
    }

    /**
     * Starts the screen through its public starter, so it gets the same intent the app would use.
     */
    static SearchActivity open() {
        Activity host = Robolectric.setupActivity(Activity.class);
        SearchActivity.startArchiveSearchActivity(host);
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    static void type(SearchActivity search, String query) {
        ((EditText) search.findViewById(R.id.archive_search_query)).setText(query);
        search.findViewById(R.id.archive_search_button).performClick();
    }

    static ListView list(SearchActivity search) {
        Fragment results = search.getSupportFragmentManager().findFragmentById(R.id.archive_search_results);
        // The list is taken as the first child of the results fragment's view; null means no
        // results fragment has been added yet.
        return results == null ? null : (ListView) ((ViewGroup) results.getView()).getChildAt(0);
    }

    @Test
    public void archiveSearchPagesAndOpensTheSnippet() throws Exception {
        final SearchActivity search = open();
        // A blank query starts no search: the results stay hidden and no query is stored.
        type(search, " ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, search.findViewById(R.id.archive_search_results).getVisibility());
        assertNull(search.getQuery());

        type(search, "the");
        // Eleven rows are ten results plus the "More results" row at index 10.
        waitFor("the first page", () -> list(search) != null && list(search).getCount() == 11);
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.archive_search_results) instanceof ArchiveSearchResultFragment);
        final ListView list = list(search);
        assertTrue(texts(search).contains("Town hall opens"));
        assertEquals("More results", ((TextView) list.getAdapter().getView(10, null, list).findViewById(android.R.id.text1)).getText().toString());
        // Clicking the "More results" row loads the next page. Afterwards the list holds 12 rows,
        // and the last one, at index 11, is a result rather than a More row.
        list.performItemClick(null, 10, 10);
        waitFor("the next page", () -> list.getCount() == 12);
        assertEquals("Letters to the editor", ((ArchiveSearchResult) list.getItemAtPosition(11)).getTitle());

        list.performItemClick(null, 0, 0);
        // On a normal screen a click on a result starts ArchiveSnippetActivity, and its intent is
        // then used to build that activity.
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(ArchiveSnippetActivity.class.getName(), started.getComponent().getClassName());
        ArchiveSnippetActivity snippet = Robolectric.buildActivity(ArchiveSnippetActivity.class, started).setup().get();
        assertTrue(texts(snippet), texts(snippet).contains("The new town hall opened"));
    }

    /**
     * The large qualifier selects the layout that has a snippet pane beside the list.
     */
    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsTheSnippetInThePane() throws Exception {
        final SearchActivity search = open();
        type(search, "harbour");
        waitFor("the results", () -> list(search) != null && list(search).getCount() == 3);
        list(search).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pane = search.getSupportFragmentManager().findFragmentById(R.id.snippet_presentation);
        assertTrue(pane instanceof ArchiveSnippetFragment);
        list(search).performItemClick(null, 2, 2);
        // The second click reuses the pane's fragment rather than replacing it, while its text
        // changes to the third result's snippet.
        assertSame(pane, search.getSupportFragmentManager().findFragmentById(R.id.snippet_presentation));
        assertTrue(texts(search), texts(search).contains("renew the old harbour"));
        // No activity may be started on a large screen.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void emptyAnswerAndFailedSearch() throws Exception {
        final SearchActivity search = open();
        // The prefix is written after the screen has opened and still applies to the next search,
        // so it is read at search time.
        RuntimeEnvironment.getApplication().getSharedPreferences("reader_preferences", 0).edit()
                .putString("com.velrotor.reader.default_customer_prefix", "nobody").commit();
        type(search, "the");
        waitFor("no results", () -> texts(search).contains("No results"));
        RuntimeEnvironment.getApplication().getSharedPreferences("reader_preferences", 0).edit()
                .putString("com.velrotor.reader.default_customer_prefix", "bad.name").commit();
        type(search, "harbour");
        // A failed search is reported with this toast text and leaves the list empty.
        waitFor("the failure", () -> "No network connection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list(search).getCount());
    }
}
