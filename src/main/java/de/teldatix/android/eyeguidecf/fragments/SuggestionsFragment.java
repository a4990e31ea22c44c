/*
 * Search screen that turns typed text into prefix suggestions from the wordlist table, lists them,
 * and opens a chosen or submitted query as a database-search link. BaseFragment's preload cycle
 * drives it: ShowProgressTask shows a dialog and starts PreloadTask, preload() queries the
 * database and fills results, and onPreloadComplete() wraps results in a new SuggestionAdapter.
 * query and searchReady are shared with the listener classes in this package. The handler that
 * carries the keyboard tasks is created in createContentView, so that method must run before any
 * keyboard toggling.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.Analytics;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

import ext.text.search.codec.language.GermanStemmer;

import org.apache.commons.codec.language.Soundex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class SuggestionsFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	static int maxResults = 1000;

	/**
	 * Main-thread handler for the keyboard tasks; it is null until createContentView runs.
	 */
	Handler handler;

	/**
	 * Root view of this fragment; HideKeyboardTask uses its window token, and onHide checks it to
	 * see whether the view exists.
	 */
	View contentView;

	/** The listview adapter */
	private SuggestionAdapter adapter;

	/** This will hold the autocomplete results to be populated. */
	private ArrayList<SearchResultItem> results;

	/** The field that must be headed for autocomplete and posting */
	EditText searchField;

	/** A context object. */
	private Context context;

	/** The listview. */
	private ListView resultList;

	/**
	 * Current search text, read by preload and SearchEditorListener; it is reset to empty each
	 * time the content view is built.
	 */
	String query;

	/**
	 * Gate for SearchEditorListener: cleared once runSearch opens a link, set again when preload
	 * handles a non-empty query.
	 */
	boolean searchReady = true;

	/** This will render the keyboard sticky and visible when the autocomplete is shown. */
	private Runnable showKeyboardTask = new ShowKeyboardTask(this);

	/** This will render the keyboard hidden when the autocomplete is shown. */
	private Runnable hideKeyboardTask = new HideKeyboardTask(this);

	/** Shows the loading dialog and starts the search. */
	Runnable searchTask = new ShowProgressTask(this);

	/**
	 * Responsible to check if there was an acutal typing or it was something else like a virtual key. After receiving
	 * the event it calls the search.
	 */
	private TextWatcher queryWatcher = new QueryTextWatcher(this);

	/** invalid query */
	private String invalidQuery;

	/** at least guess what the user was looking for */
	private String guessQuery;

	/**
	 * Opens the result for the query, or retries with its keywords if the
	 * query is not valid.
	 */
	void runSearch(final String queryString, final boolean fromList) {

		final boolean validQuery = isValidQuery(queryString);
		// Example: "a big red house now" fails with five words, trimToKeywords yields "big red
		// house", and the recursive call accepts it.
		if (validQuery) {
			final Uri data = IntentFactory.singleParamUri(EyeGuideCFApp.getInstance().uriScheme, EyeGuideCFApp.getInstance().uriHostDbsearch, EyeGuideCFApp.getInstance().uriParamQuery, queryString);

			searchReady = false;

			// Only list taps are tracked here, pairing the chosen suggestion with the typed query;
			// tracking errors are ignored.
			if (fromList) {
				try {
					Analytics.getInstance().trackSearchSuggestion(queryString, query);
				} catch (final Exception ex) {

				}
			}

			listener.openLink(data, true);

		} else {
			// Keywords always pass isValidQuery, since they are at most three words of three or
			// more characters, so the recursion goes at most one level deep.
			final String keywords = trimToKeywords(queryString);

			if (!TextUtils.isEmpty(keywords)) {

				guessQuery = keywords;

				runSearch(keywords, fromList);
			} else {
				// No usable word remains, as for an empty query or one made only of short words,
				// so the user only gets a toast.
				invalidQuery = queryString;
				final String msg = String.format(getString(R.string.search_invalid),
						"\"" + invalidQuery + "\"");
				final Toast toast = Toast.makeText(getActivity(), msg,
						Toast.LENGTH_LONG);

				toast.show();
			}
		}
	}

	/**
	 * A query is valid if it has at most three words with at least three
	 * characters each.
	 */
	private boolean isValidQuery(final String queryString) {

		// Only runs of spaces are collapsed, so tabs stay inside words. An empty string splits
		// into one empty item and fails; "ab cde" fails on "ab", and "one two three four" fails on
		// its count.
		final String cleanQueryString = queryString.trim().replaceAll(" +",
				" ");
		final String[] items = cleanQueryString.split(" ");

		if (items.length > 3) {
			return false;
		}

		for (int i = 0; i < items.length; i++) {
			if (items[i].length() < 3) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Keeps the first three words that are longer than two characters.
	 */
	private String trimToKeywords(final String queryString) {

		final StringBuilder b = new StringBuilder();
		final String cleanQueryString = queryString.trim().replaceAll(" +",
				" ");
		final String[] items = cleanQueryString.split(" ");

		int k = 0;
		// Words of one or two characters are dropped; after three keywords the remaining words are
		// skipped, though the loop still runs to the end.
		for (int i = 0; i < items.length; i++) {
			if (items[i].length() > 2) {
				if (k < 3) {
					b.append(items[i]).append(" ");
					k++;
				}

			}
		}

		// Trims the space left after the last appended word; an empty builder gives "".
		final String keywords = TextUtils.isEmpty(b.toString()) ? "" : b
				.toString().trim();

		return keywords;
	}

	/** Opens or hides the keyboard */
	void toggleKeyboard(boolean show) {
		// Both tasks go through the handler, so they run on the main thread after the current
		// event finishes.
		if (show)
			handler.post(showKeyboardTask);
		else {
			// Removing a pending show first keeps a queued show from reopening the keyboard after
			// this hide.
			handler.removeCallbacks(showKeyboardTask);
			handler.post(hideKeyboardTask);
		}
	}

	@Override
	protected boolean showsLoadingDialog() {
		return true;
	}

	@Override
	protected void onHide() {
		// hide the keyboard
		if (contentView != null) {
			// Same order as toggleKeyboard(false): cancel a pending show, then post the hide.
			handler.removeCallbacks(showKeyboardTask);
			handler.post(hideKeyboardTask);
		}

	}

	@Override
	protected void preload() {

		// For a blank query, results are cleared or created empty without querying, and
		// searchReady stays as it was.
		if (!TextUtils.isEmpty(this.query.trim())) {
			searchReady = true;
			AppLogger.logInfo("Searching for " + this.query);

			final GermanStemmer stemmer = new GermanStemmer();
			final Soundex encoder = new Soundex();

			// Normalizing spaces before splitting keeps empty items out of the word array.
			this.query = this.query.trim().replaceAll(" +", " ");

			// unpack the query string
			String[] items = this.query.split(" ");
			final String[] querys = new String[items.length];

			final ArrayList<String> phoneticQuerys = new ArrayList<String>();
			if (Locale.getDefault().getLanguage().equals("de")) {
			}

			// German queries are stemmed, all others are phonetically encoded
			for (int i = 0; i < items.length; i++) {
				// With a German default locale each word is stemmed, and stems shorter than two
				// characters are dropped, so phoneticQuerys can end up empty.
				if (Locale.getDefault().getLanguage().equals("de")) {
					final String stemmed = stemmer.stem(items[i]);
					if (stemmed.length() > 1) {
						phoneticQuerys.add(stemmed);
					}

				} else {
					// Other locales keep the word's first letter and Soundex-encode the rest
					// behind a placeholder A, then swap the A back: "Mueller" becomes "Aueller",
					// encodes as A460, and gives M460.
					final String firstChar = items[i].toString().substring(0,
							1);
					final String scratch = "A"
							+ items[i].substring(1, items[i].length());

					final String code = encoder.encode(scratch.replaceAll(
							"[^a-z0-9A-Z]", ""));
					final String phoneticCode = firstChar.toUpperCase()
							+ code.substring(1, code.length());
					phoneticQuerys.add(phoneticCode);
				}

			}

			// Only the first word and the first code take part: rows whose word starts with the
			// first word, plus, when a code exists, rows whose code starts with it, merged by
			// UNION, which drops duplicate rows. sqlEscapeString quotes each pattern.
			String searchQuery = "SELECT * FROM wordlist WHERE wordlist.word LIKE "
					+ DatabaseUtils.sqlEscapeString(items[0] + "%");

			if (!phoneticQuerys.isEmpty()) {
				searchQuery = "SELECT * FROM wordlist WHERE wordlist.code LIKE "
						+ DatabaseUtils.sqlEscapeString(phoneticQuerys.get(0) + "%")
						+ " UNION " + searchQuery;
			}

			Cursor cursor = null;

			// This lookup only logs whether the wordlist table exists; the search below runs
			// either way.
			final Cursor table = ContentDatabaseManager.INSTANCE
					.query("SELECT name FROM sqlite_master WHERE type ='table' AND name = 'WORDLIST'");
			if (table.getCount() > 0) {
				AppLogger.logInfo("Wordlist does exists");
			} else {
				AppLogger.logInfo("Wordlist does NOT exist");
			}
			table.close();

			// A failing query is logged and leaves cursor null, which leads into the no-result
			// branch.
			try {
				cursor = ContentDatabaseManager.INSTANCE
						.query(searchQuery);
			} catch (final Exception ex) {
				AppLogger.logException(ex);
			}

			final ArrayList<SearchResultItem> suggestions = new ArrayList<SearchResultItem>();

			// Each row gives a word and its num_distinct value, which becomes the subtitle shown
			// with the result-count text.
			if (cursor != null && cursor.getCount() > 0) {
				AppLogger.logInfo("Found " + cursor.getCount() + " results");
				cursor.moveToFirst();

				suggestions.add(new SearchResultItem(this, AppUtils
						.getStringColumn(cursor, "word"),
						AppUtils.getStringColumn(cursor,
								"num_distinct")));
				while (cursor.moveToNext()) {

					suggestions.add(new SearchResultItem(this, AppUtils
							.getStringColumn(cursor, "word"),
							AppUtils.getStringColumn(cursor,
									"num_distinct")));
				}

				if (suggestions.size() > 1) {
					// Sorted by SearchResultItem's natural order.
					Collections.sort(suggestions);
				}
				// Item clicks are enabled only when real suggestions exist.
				resultList.setClickable(true);
				resultList.setOnItemClickListener(this);
				results = suggestions;
				cursor.close();
			} else {
				if (cursor != null) {
					cursor.close();
				}
				// With no match the list holds a single row that cannot be clicked: the no-result
				// text followed by the quoted query, with an empty subtitle.
				results = suggestions;
				results.add(new SearchResultItem(this,
						getString(R.string.search_no_result) + " \"" + query + "\"", ""));
				resultList.setClickable(false);
				resultList.setOnItemClickListener(null);

			}
		} else {
			if (this.results != null) {
				this.results.clear();
			} else {
				this.results = new ArrayList<SearchResultItem>();
			}

			AppLogger.logInfo("query is empty");
		}

	}

	@Override
	protected void onPreloadComplete() {

		// A new adapter is built each time over the current results list.
		adapter = new SuggestionAdapter(this, getActivity(), results);
		resultList.setAdapter(adapter);
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		// Dialog ids 22 and 23 are refreshed here because cached dialogs would otherwise keep the
		// old query text.
		case 22: {
			String msg = String.format(getString(R.string.search_invalid),
					"\"" + invalidQuery + "\"");
			((AlertDialog) dialog).setMessage(msg);
		}
			break;

		case 23: {
			String msg = String
					.format(getString(R.string.search_invalid_guess), "\""
							+ invalidQuery + "\"", "\"" + guessQuery + "\"");
			((AlertDialog) dialog).setMessage(msg);
		}
			break;

		default:
			break;
		}

	}

	@Override
	protected boolean needsPreload() {
		return true;
	}

	@Override
	public Dialog createDialog(int type) {

		// An unknown type returns null.
		AlertDialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		switch (type) {
		case 22: {
			// prepare an error dialog
			String msg = String.format(getString(R.string.search_invalid),
					"\"" + invalidQuery + "\"");
			builder.setMessage(msg);

			builder.setCancelable(true);
			builder.setPositiveButton("Ok", new OkDismissListener(this));
			dialog = builder.create();
		}
			break;

		case 23: {
			// ask whether the guessed keywords are meant
			String msg = String
					.format(getString(R.string.search_invalid_guess), "\""
							+ invalidQuery + "\"", "\"" + guessQuery + "\"");
			builder.setMessage(msg);

			builder.setCancelable(true);
			builder.setPositiveButton("Yes", new YesDismissListener(this));
			builder.setNegativeButton("No", new NoDismissListener(this));
			dialog = builder.create();
		}
			break;

		default:
			break;
		}

		return dialog;
	}

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_generic_list,
				container, false);

		context = getActivity();
		// The handler must exist before the focus listener is registered, since that listener
		// posts keyboard tasks to it.
		handler = new Handler();

		resultList = (ListView) contentView
				.findViewById(R.id.generic_list_view);
		searchField = (EditText) contentView.findViewById(R.id.generic_filter);

		searchField.setHint(R.string.search_text);
		searchField.setVisibility(View.VISIBLE);
		searchField.setTextColor(Color.BLACK);
		searchField.setOnFocusChangeListener(new FilterFocusListener(this));
		searchField.requestFocus();

		// The query starts empty for each new view, so a preload before any typing yields an empty
		// result list.
		query = "";

		searchField.setOnEditorActionListener(new SearchEditorListener(this));

		// The watcher added here is removed again in onDestroyView.
		searchField.addTextChangedListener(queryWatcher);

		return contentView;
	}

	@Override
	public void onItemClick(AdapterView view, View itemView, int index, long id) {

		// The tapped row's title is searched with fromList true; the no-result row cannot be
		// tapped because its click listener was removed.
		final SearchResultItem queryItem = (SearchResultItem) adapter
				.getItem(index);
		runSearch(queryItem.getTitle(), true);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		searchField.removeTextChangedListener(queryWatcher);
		final Bundle state = new Bundle();
		// Non-empty text is passed to listener.setLoading under the key last_suggestion; an empty
		// field sends nothing.
		if (!TextUtils.isEmpty(searchField.getText().toString())) {
			state.putString("last_suggestion", searchField.getText()
					.toString());
			listener.setLoading(true, state);
		}

	}

}
