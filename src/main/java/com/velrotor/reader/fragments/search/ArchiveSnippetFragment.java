/*
 * Holds one result and the set it belongs to. The pair comes from the arguments, from saved state,
 * or from updateView, and fill() copies the result into the title, date and text views of
 * search_article_view. The set is kept and saved together with the result but is never shown.
 */
package com.velrotor.reader.fragments.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.fragments.ArticleDialogFragment;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;

/**
 * Shows one archive search result: the article title, its catalog (title and published date) and
 * the snippet around the hit. updateView() shows another result in place.
 */
public class ArchiveSnippetFragment extends Fragment {

	private static final String KEY_SET = "com.velrotor.reader.search_result_set";
	private static final String KEY_RESULT = "com.velrotor.reader.search_result";

	private ArchiveSearchResultSet resultSet;
	private ArchiveSearchResult result;

	public static ArchiveSnippetFragment newInstance(ArchiveSearchResultSet resultSet, ArchiveSearchResult result) {
		ArchiveSnippetFragment fragment = new ArchiveSnippetFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_SET, resultSet);
		args.putSerializable(KEY_RESULT, result);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fields that updateView set before onCreate are newer than the arguments, so they are
		// kept.
		if (result == null) {
			// Saved state wins over the arguments, since it holds whatever updateView set last.
			Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
			resultSet = (ArchiveSearchResultSet) state.getSerializable(KEY_SET);
			result = (ArchiveSearchResult) state.getSerializable(KEY_RESULT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_article_view, container, false);
		fill(view);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving both lets a recreated fragment show the result last passed to updateView instead
		// of the original one.
		outState.putSerializable(KEY_SET, resultSet);
		outState.putSerializable(KEY_RESULT, result);
	}

	public void updateView(ArchiveSearchResultSet resultSet, ArchiveSearchResult result) {
		this.resultSet = resultSet;
		this.result = result;
		// Without a view the new result is only stored; onCreateView fills it in later.
		if (getView() != null) {
			fill(getView());
		}
	}

	private void fill(View view) {
		((TextView) view.findViewById(R.id.title)).setText(result.getTitle());
		((TextView) view.findViewById(R.id.date)).setText(ArticleDialogFragment.catalogLine(view.getContext(), result.getCatalogID()));
		((TextView) view.findViewById(R.id.text)).setText(result.getSnippet());
	}
}
