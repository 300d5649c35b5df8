package com.velrotor.reader.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.utilities.DateHelper;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shows an article found by the search: its title, its catalog (title and published date) and its
 * text, with the search query in bold. Embedded in the search screen's side pane, or on its own.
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
		SearchResultSet resultSet = (SearchResultSet) getArguments().getSerializable(KEY_SET);
		String query = resultSet != null ? resultSet.getQuery() : null;
		((TextView) view.findViewById(R.id.title)).setText(highlight(article.getTitle(), query));
		((TextView) view.findViewById(R.id.date)).setText(catalogLine(getActivity(), article.getCatalogID()));
		((TextView) view.findViewById(R.id.text)).setText(highlight(article.getText(), query));
		return view;
	}

	/** The text with every case-insensitive occurrence of the query in bold. */
	private static CharSequence highlight(String text, String query) {
		if (text == null || query == null || query.trim().length() == 0) {
			return text;
		}
		SpannableString spannable = new SpannableString(text);
		String lowerText = text.toLowerCase(Locale.getDefault());
		String term = query.trim().toLowerCase(Locale.getDefault());
		// Lower-casing may change lengths for a few scripts; then the text is shown plain.
		if (lowerText.length() != text.length()) {
			return text;
		}
		for (int at = lowerText.indexOf(term); at >= 0; at = lowerText.indexOf(term, at + term.length())) {
			spannable.setSpan(new StyleSpan(Typeface.BOLD), at, at + term.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/** "Title, date" of the catalog, the date in the user's date format when it parses. */
	private static String catalogLine(Context context, CatalogID catalog) {
		if (catalog == null) {
			return "";
		}
		String published = catalog.getPublished();
		if (published != null) {
			try {
				Calendar date = DateHelper.convertYYYYMMDD2Date(published);
				if (date != null) {
					published = android.text.format.DateFormat.getDateFormat(context).format(date.getTime());
				}
			} catch (RuntimeException e) {
				// Not a YYYYMMDD date: shown as it is.
			}
		}
		String title = catalog.getTitle() != null ? catalog.getTitle() : "";
		return published == null || published.length() == 0 ? title : title.length() == 0 ? published : title + ", " + published;
	}
}
