/*
 * Keeps two pieces of state: latest, the newest page received, and results, every row gathered so
 * far. update() appends a page whose offset is above 0 and starts over for offset 0; the adapter
 * shows results plus one more row while latest.hasMore(). Both fields are saved in the instance
 * state, so a recreated fragment restores the whole list rather than only the first page from its
 * arguments.
 */
package com.velrotor.reader.fragments.search;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.SearchShowSnippet;
import com.velrotor.reader.fragments.helper.AbstractSearchResultsFragment;
import com.velrotor.reader.fragments.helper.RequestArchiveSearchResults;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResult;

import java.util.ArrayList;

/**
 * Lists the archive search results fetched so far (title and snippet). While the server has more,
 * a last row asks the activity for the next page, which update() then appends.
 */
public class ArchiveSearchResultFragment extends AbstractSearchResultsFragment {

	/**
	 * Same key string as the result set extra read by ArchiveSearchInterfaceFragment.
	 */
	private static final String KEY_SET = "com.velrotor.reader.search_result_set";
	private static final String KEY_RESULTS = "com.velrotor.reader.search_results";

	/** The newest page; its offset and total decide the "more" row. */
	private ArchiveSearchResultSet latest;
	/** Every result shown, of all pages so far. */
	private ArrayList<ArchiveSearchResult> results;
	private BaseAdapter adapter;

	public static ArchiveSearchResultFragment newInstance(ArchiveSearchResultSet set) {
		ArchiveSearchResultFragment fragment = new ArchiveSearchResultFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_SET, set);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_RESULTS)) {
			latest = (ArchiveSearchResultSet) savedInstanceState.getSerializable(KEY_SET);
			results = (ArrayList<ArchiveSearchResult>) savedInstanceState.getSerializable(KEY_RESULTS);
		} else if (latest == null) {
			replace((ArchiveSearchResultSet) getArguments().getSerializable(KEY_SET));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(getActivity());
		ListView list = new ListView(getActivity());
		TextView emptyView = new TextView(getActivity());
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText(R.string.no_results);
		layout.addView(list);
		layout.addView(emptyView);
		list.setEmptyView(emptyView);
		adapter = new ResultAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions below results.size() are results; the one past them is the more row,
				// which asks for the offset after the latest page, e.g. offset 20 with 10 results
				// asks for 30.
				if (position < results.size()) {
					// The snippet screen gets a set with offset 0 that holds a copy of every
					// gathered row, not just the latest page.
					ArchiveSearchResultSet shown = new ArchiveSearchResultSet(latest.getQuery(), 0, latest.getTotal(), new ArrayList<ArchiveSearchResult>(results));
					((SearchShowSnippet) getActivity()).showSnippet(shown, results.get(position));
				} else {
					((RequestArchiveSearchResults) getActivity()).requestArchiveSearchResults(latest.getOffset() + latest.getResults().size());
				}
			}
		});
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// update() checks adapter, so a page that arrives while there is no view only updates the
		// fields.
		adapter = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_SET, latest);
		outState.putSerializable(KEY_RESULTS, results);
	}

	/** A page with offset > 0 is appended to the results shown; offset 0 replaces them. */
	@Override
	public void update(Object data) {
		ArchiveSearchResultSet set = (ArchiveSearchResultSet) data;
		// A later page that arrives before any results exist is treated as a first page.
		if (set.getOffset() > 0 && results != null) {
			latest = set;
			add(set);
		} else {
			replace(set);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void replace(ArchiveSearchResultSet set) {
		latest = set;
		results = new ArrayList<ArchiveSearchResult>();
		add(set);
	}

	private void add(ArchiveSearchResultSet set) {
		for (SearchResult result : set.getResults()) {
			results.add((ArchiveSearchResult) result);
		}
	}

	private class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Adds one row while the server reports more, e.g. 30 results with more to come give
			// 31 rows.
			return results.size() + (latest.hasMore() ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return position < results.size() ? results.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
			TextView title = (TextView) view.findViewById(android.R.id.text1);
			TextView snippet = (TextView) view.findViewById(android.R.id.text2);
			// Rows are recycled, so the snippet's visibility is set on both branches; otherwise a
			// reused more row would keep its snippet hidden.
			if (position < results.size()) {
				title.setText(results.get(position).getTitle());
				snippet.setText(results.get(position).getSnippet());
				snippet.setVisibility(View.VISIBLE);
			} else {
				title.setText(R.string.more_results);
				snippet.setVisibility(View.GONE);
			}
			return view;
		}
	}
}
