package com.velrotor.reader.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.utilities.DateHelper;

/**
 * Shows an article found by the search: its title, its catalog (title and published date) and its
 * text. Embedded in the search screen's side pane, or on its own.
 */
public class ArticleDialogFragment extends DialogFragment {

	private static final String KEY_ARTICLE = "com.velrotor.reader.article";
	private static final String KEY_SET = "com.velrotor.reader.search_result_set";

	public static ArticleDialogFragment newInstance(Article article, SearchResultSet resultSet) {
		ArticleDialogFragment fragment = new ArticleDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_ARTICLE, article);
		args.putSerializable(KEY_SET, resultSet);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_article_view, container, false);
		Article article = (Article) getArguments().getSerializable(KEY_ARTICLE);
		((TextView) view.findViewById(R.id.title)).setText(article.getTitle());
		((TextView) view.findViewById(R.id.date)).setText(catalogLine(getActivity(), article.getCatalogID()));
		((TextView) view.findViewById(R.id.text)).setText(article.getText());
		return view;
	}

	/** "Title, date" of the catalog, the date formatted as on the edition screen. */
	public static String catalogLine(Context context, CatalogID catalog) {
		return catalog.getTitle() + ", " + DateHelper.convertYYYYMMDD2Format(catalog.getPublished(),
				context.getString(R.string.default_edition_fragment_date), context.getString(R.string.custom_locale));
	}
}
