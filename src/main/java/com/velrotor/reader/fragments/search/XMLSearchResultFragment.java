/*
 * Searches catalog XML files on a worker thread. search() takes a snapshot of the catalog and the
 * query, the static search scans each existing file with a pull parser and collects matching
 * Article objects, and a post to the main thread replaces the articles list that the adapter
 * shows. Only the query is saved across recreation; the results are searched again in onCreate. A
 * search needs the fragment to be attached, because it takes the application context from the
 * activity, so update() before attachment only stores the query for onCreate.
 */
package com.velrotor.reader.fragments.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.SearchShowSnippet;
import com.velrotor.reader.fragments.helper.AbstractSearchResultsFragment;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.utilities.Compatibility;
import com.velrotor.reader.utilities.network.DownloadUtilities;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Lists the articles of the downloaded catalog XML (one catalog, or every downloaded one) whose
 * title or text holds the query, ignoring case. The files are searched on a worker thread.
 */
public class XMLSearchResultFragment extends AbstractSearchResultsFragment {

	private static final String TAG = XMLSearchResultFragment.class.getSimpleName();
	private static final String KEY_CATALOG = "com.velrotor.reader.catalog";
	private static final String KEY_QUERY = "com.velrotor.reader.query";

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Backing list of the adapter; it is changed only on the main thread, in the posted runnable.
	 */
	private final ArrayList<Article> articles = new ArrayList<Article>();
	private CatalogID catalogID;
	private String query;
	/** Counts the searches started, so only the newest one's result is shown. */
	private int generation = 0;
	/**
	 * False while a search runs and true once its result is in; it decides the empty view's text.
	 */
	private boolean done = false;
	private ArrayAdapter<Article> adapter;
	private TextView emptyView;

	public static XMLSearchResultFragment newInstance(CatalogID catalogID, String query) {
		XMLSearchResultFragment fragment = new XMLSearchResultFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_CATALOG, catalogID);
		args.putString(KEY_QUERY, query);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null catalog means every downloaded catalog is searched.
		catalogID = (CatalogID) getArguments().getSerializable(KEY_CATALOG);
		// A query handed over by update() before this fragment was created is the newest one.
		if (query == null) {
			query = (savedInstanceState != null ? savedInstanceState : getArguments()).getString(KEY_QUERY);
		}
		search();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(getActivity());
		ListView list = new ListView(getActivity());
		emptyView = new TextView(getActivity());
		emptyView.setGravity(Gravity.CENTER);
		layout.addView(list);
		layout.addView(emptyView);
		list.setEmptyView(emptyView);
		adapter = new ArrayAdapter<Article>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, articles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				Article article = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(article.getTitle());
				TextView text = (TextView) view.findViewById(android.R.id.text2);
				// The text line is cut to two lines with an ellipsis, since the article's whole
				// text is bound to it.
				text.setMaxLines(2);
				text.setEllipsize(TextUtils.TruncateAt.END);
				text.setText(article.getText());
				return view;
			}
		};
		list.setAdapter(adapter);
		// A tap hands the snippet screen a copy of the current list, so a later search cannot
		// change the set it shows.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((SearchShowSnippet) getActivity()).showSnippet(new SearchResultSet(query, new ArrayList<Article>(articles)), articles.get(position));
			}
		});
		showState();
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With no view, showState skips the refresh, but articles still receive results.
		adapter = null;
		emptyView = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the query is kept; the results are searched again after recreation.
		outState.putString(KEY_QUERY, query);
	}

	@Override
	public void update(Object data) {
		// Accepts either a result set, of which only the query is used, or a plain query string.
		query = data instanceof SearchResultSet ? ((SearchResultSet) data).getQuery() : (String) data;
		if (isAdded()) {
			search();
		}
	}

	private void search() {
		final int current = ++generation;
		final Context context = getActivity().getApplicationContext();
		// Fields are copied into finals so the worker uses this call's values even if update()
		// changes them.
		final CatalogID catalog = catalogID;
		final String term = query;
		done = false;
		showState();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Article> found = search(context, catalog, term);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Results of a superseded search are dropped, e.g. search 2 finishing
						// after search 3 started.
						if (current == generation) {
							articles.clear();
							articles.addAll(found);
							done = true;
							showState();
						}
					}
				});
			}
		}, TAG).start();
	}

	/** Refreshes the list; the empty view says "no results" only once a search has finished. */
	private void showState() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			emptyView.setText(done ? getString(R.string.no_results) : "");
		}
	}

	private static List<Article> search(Context context, CatalogID catalog, String query) {
		List<Article> found = new ArrayList<Article>();
		// A null or blank query gives an empty list without reading any files.
		if (query == null || query.trim().length() == 0) {
			return found;
		}
		// The term and each title and text are lowercased in the same default locale, so "Tax"
		// matches both "TAX" and "tax".
		String term = query.trim().toLowerCase(Locale.getDefault());
		// A file that fails to read or parse is logged and skipped; articles it added before
		// failing stay in found.
		for (File file : catalogFiles(context, catalog)) {
			try {
				parse(file, term, found);
			} catch (IOException e) {
				Log.w(TAG, "Cannot read " + file, e);
			} catch (XmlPullParserException e) {
				Log.w(TAG, "Cannot parse " + file, e);
			} catch (NumberFormatException e) {
				Log.w(TAG, "Bad number in " + file, e);
			}
		}
		return found;
	}

	/** The catalog's file, or without a catalog every storage/customer/catalog/articles.xml. */
	private static List<File> catalogFiles(Context context, CatalogID catalog) {
		List<File> files = new ArrayList<File>();
		if (catalog != null) {
			files.add(DownloadUtilities.getCatalogFile(context, catalog.getCustomer(), catalog.getCatalog()));
		} else {
			// Directories are sorted, so catalogs are searched in name order and the results
			// follow that order.
			for (File customer : sortedDirectories(Compatibility.get().getApplicationStoragePath(context))) {
				for (File catalogDir : sortedDirectories(customer)) {
					files.add(new File(catalogDir, "articles.xml"));
				}
			}
		}
		// Only existing regular files are returned, so a catalog that has not been downloaded is
		// skipped.
		List<File> existing = new ArrayList<File>();
		for (File file : files) {
			if (file.isFile()) {
				existing.add(file);
			}
		}
		return existing;
	}

	private static List<File> sortedDirectories(File parent) {
		// listFiles returns null for a missing or unreadable directory, which gives an empty list
		// here.
		File[] children = parent == null ? null : parent.listFiles();
		List<File> directories = new ArrayList<File>();
		if (children != null) {
			Arrays.sort(children);
			for (File child : children) {
				if (child.isDirectory()) {
					directories.add(child);
				}
			}
		}
		return directories;
	}

	/** Adds the matching articles of one catalog file; the catalog element gives their CatalogID. */
	private static void parse(File file, String term, List<Article> found) throws IOException, XmlPullParserException {
		InputStream in = new FileInputStream(file);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			CatalogID catalog = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				// Articles take the CatalogID of the last catalog element before them; an article
				// that comes before any catalog element gets null.
				if ("catalog".equals(parser.getName())) {
					catalog = new CatalogID(parser.getAttributeValue(null, "customer"),
							Integer.parseInt(parser.getAttributeValue(null, "catalog")),
							parser.getAttributeValue(null, "title"), parser.getAttributeValue(null, "published"));
				} else if ("article".equals(parser.getName())) {
					String page = parser.getAttributeValue(null, "page");
					String title = parser.getAttributeValue(null, "title");
					// nextText reads the article's text and leaves the parser on its end tag; an
					// article that holds child elements makes it throw.
					String text = parser.nextText().trim();
					if (title.toLowerCase(Locale.getDefault()).contains(term) || text.toLowerCase(Locale.getDefault()).contains(term)) {
						// A page attribute that is not a number throws NumberFormatException,
						// which ends the search of the rest of this file.
						found.add(new Article(catalog, Integer.parseInt(page.trim()), title, text));
					}
				}
			}
		} finally {
			in.close();
		}
	}
}
