/*
 * Turns a typed or restored query into a search. The query is saved in the history and in the
 * activity, then either handed to the activity for a local search or fetched from the archive on a
 * worker thread. The fetched page comes back on the main thread through handler and goes to the
 * activity's update(), or waits in pending until the fragment resumes. generation discards pages
 * from superseded fetches, and fetching stops the result list from requesting another page while
 * one is loading.
 */
package com.velrotor.reader.fragments.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.velrotor.reader.R;
import com.velrotor.reader.SearchActivity;
import com.velrotor.reader.fragments.UpdateObserver;
import com.velrotor.reader.fragments.helper.RequestArchiveSearchResults;
import com.velrotor.reader.model.content.providers.ArticleHistorySuggestionsProvider;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;

import java.io.IOException;
import java.io.Serializable;

/**
 * The query field and search button of the search screen (declared in search_layout). A search
 * goes to the activity as the query (local search) or as the fetched archive result page.
 */
public class ArchiveSearchInterfaceFragment extends Fragment implements RequestArchiveSearchResults {

	private static final String TAG = ArchiveSearchInterfaceFragment.class.getSimpleName();

	/**
	 * Posts worker results to the main thread, which is the only thread that reads or writes
	 * generation, fetching and pending.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private EditText queryField;
	/** Counts the fetches started, so a page of an older query is dropped. */
	private int generation = 0;
	/**
	 * True from fetch until the newest fetch is delivered; requestArchiveSearchResults does
	 * nothing meanwhile, so tapping the more row twice starts only one fetch.
	 */
	private boolean fetching = false;
	/** A page that arrived while paused; handed on in onResume. */
	private ArchiveSearchResultSet pending;

	public ArchiveSearchInterfaceFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.archive_search_interface, container, false);
		queryField = (EditText) view.findViewById(R.id.archive_search_query);
		view.findViewById(R.id.archive_search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(queryField.getText().toString());
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SearchActivity activity = (SearchActivity) getActivity();
		// After recreation the activity restores its result fragment; only without one is the search redone.
		if (savedInstanceState != null
				&& getFragmentManager().findFragmentByTag("com.velrotor.reader.ARCHIVE_SEARCH_RESULTS") != null) {
			return;
		}
		// A result set passed in the intent is shown as it is, and its query is adopted only when
		// the activity has none; otherwise a query the activity already holds is searched anew.
		Serializable set = activity.getIntent().getSerializableExtra("com.velrotor.reader.search_result_set");
		if (set instanceof SearchResultSet) {
			if (activity.getQuery() == null) {
				activity.setQuery(((SearchResultSet) set).getQuery());
			}
			showQuery(activity.getQuery());
			((UpdateObserver) activity).update(set);
		} else if (activity.getQuery() != null) {
			search(activity.getQuery());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pending != null) {
			ArchiveSearchResultSet set = pending;
			pending = null;
			((UpdateObserver) getActivity()).update(set);
		}
	}

	@Override
	public void requestArchiveSearchResults(int offset) {
		String query = ((SearchActivity) getActivity()).getQuery();
		if (query != null && !fetching) {
			fetch(query, offset);
		}
	}

	/** Saves a non-blank query in the history and searches it locally or in the archive. */
	private void search(String typed) {
		// Blank input is ignored before anything is saved or searched.
		if (typed == null || typed.trim().length() == 0) {
			return;
		}
		String query = typed.trim();
		SearchActivity activity = (SearchActivity) getActivity();
		new SearchRecentSuggestions(activity, ArticleHistorySuggestionsProvider.AUTHORITY, ArticleHistorySuggestionsProvider.MODE)
				.saveRecentQuery(query, null);
		activity.setQuery(query);
		showQuery(query);
		if (activity.searchLocal()) {
			activity.update(query);
		} else {
			fetch(query, 0);
		}
	}

	private void showQuery(String query) {
		// Leaves the field untouched when it already shows the query, so equal text is not set a
		// second time.
		if (queryField != null && query != null && !query.equals(queryField.getText().toString())) {
			queryField.setText(query);
		}
	}

	/** Fetches one page of the archive search on a worker thread and hands it to the activity. */
	private void fetch(final String query, final int offset) {
		// Each fetch takes a new number, and its reply is delivered only if no later fetch has
		// started; for example, fetch 3 answering after fetch 4 began is dropped.
		final int current = ++generation;
		// The worker uses the application context, which stays valid even if the activity goes
		// away.
		final Context context = getActivity().getApplicationContext();
		fetching = true;
		((SearchActivity) getActivity()).setSpinnerState(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArchiveSearchResultSet fetched = null;
				try {
					fetched = ArchiveSearchResultSet.fetch(context, query, offset);
				} catch (IOException e) {
					Log.w(TAG, "Archive search failed", e);
				}
				final ArchiveSearchResultSet set = fetched;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (current == generation) {
							deliver(context, set);
						}
					}
				});
			}
		}, TAG).start();
	}

	private void deliver(Context context, ArchiveSearchResultSet set) {
		// Cleared before the activity check, so a detached fragment does not stay blocked against
		// further page requests.
		fetching = false;
		SearchActivity activity = (SearchActivity) getActivity();
		if (activity == null) {
			return;
		}
		activity.setSpinnerState(false);
		// A null set means the fetch failed; only a toast is shown and nothing reaches the
		// activity.
		if (set == null) {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
		} else if (isResumed()) {
			activity.update(set);
		} else {
			pending = set;
		}
	}
}
