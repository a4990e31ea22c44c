/*
 * Base for searchable list screens whose rows come from database cursors. createContentView
 * inflates and styles the list, captures the initial search text and saved list state, then calls
 * readArguments. preload queries with the current search text while no adapter exists.
 * onPreloadComplete has the subclass build the adapter, attaches it and wires the search field.
 * Each text change is debounced through the handler into filterList, whose adapter filter calls
 * back into queryCursor through SearchQueryProvider and ends in resetList. onHide closes the
 * cursors and clears the adapter, so the next preload queries afresh.
 */
package de.teldatix.android.eyeguidecf.indexlist;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapter.SectionedCursorAdapter;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment;
import de.teldatix.android.eyeguidecf.views.IndexableListView;

import lombok.SneakyThrows;

public abstract class IndexableListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private static boolean debugLog = true;

	/**
	 * Delay after the last text change before the filter runs; a newer change within it cancels
	 * the pending search.
	 */
	protected final int searchDelayMs = 500;
	/**
	 * Fast scroll is turned on only when the list has more rows than this, so 11 or more with the
	 * default.
	 */
	protected int fastScrollThreshold = 10;
	protected int minEntries = 1;

	protected IndexableListView listView;
	protected CursorAdapter adapter;
	/**
	 * Parallel to separatorTitles: index i holds the rows shown under title i, for adapters that
	 * draw sections.
	 */
	protected Cursor[] cursors;
	protected String[] separatorTitles;

	/**
	 * The cursor that item clicks read from; subclasses assign it in queryCursor, and
	 * SearchQueryProvider replaces it after each filter.
	 */
	protected Cursor cursor;

	protected TextView emptyText;
	protected Drawable cachedDrawable;
	protected EditText searchField;
	protected ViewGroup genericListLayout;

	protected int entryCount;
	/**
	 * Set by subclasses when a query found nothing to show; updateVisibility then hides the list.
	 */
	protected boolean clickDisabled = false;

	/**
	 * Package-visible so SearchTextWatcher can write them; lastSearchText holds the trimmed text
	 * last scheduled, which suppresses repeat searches.
	 */
	String searchText;
	String lastSearchText;
	protected Handler handler;

	private Parcelable listState;

	protected boolean sortByName = true;
	protected boolean sortByHall = false;
	private String initialSearch;

	protected final Runnable searchRunnable = new SearchRunnable(this);

	@Override
	protected boolean showsLoadingDialog() {
		return true;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_indexable_list, container, false);

		if (usesIndexBar()) {
			showSpinner();
		} else {
			hideSpinner();
		}

		listView = (IndexableListView) view.findViewById(R.id.fragment_indexable_list_listview);
		listView.setOnItemClickListener(this);

		listView.setPadding(0, 1, 0, 1);
		listView.setDivider(new ColorDrawable(Color.LTGRAY));
		listView.setDividerHeight(1);
		listView.setFastScrollEnabled(false);
		listView.setBackgroundColor(Color.WHITE);
		listView.setCacheColorHint(Color.WHITE);
				
		emptyText = (TextView) view.findViewById(R.id.fragment_indexable_list_text);
		
		genericListLayout = (LinearLayout) view.findViewById(R.id.fragment_indexable_list_generic_list_layout);
		if (genericListLayout != null)
			genericListLayout.setBackgroundColor(Color.WHITE);

		Bundle bundle = getArguments();
		initialSearch = (String) bundle.getString("index_list_search");

		searchText = "";
		lastSearchText = searchText;

		// Created on the thread that builds the view, so the delayed searches it posts run on that
		// thread.
		handler = new Handler();

		searchField = (EditText) view.findViewById(R.id.fragment_indexable_list_generic_filter);
		if (searchField != null)
			searchField.setVisibility(View.VISIBLE);

		listState = getArguments().getParcelable(EyeGuideCFApp.getInstance().listStateKey);

		// Runs last, so subclasses can use the arguments and views set up above.
		readArguments();

		return view;
	}

	@Override
	protected boolean needsPreload() {
		return true;
	}

	@Override
	protected void preload() {
		if (debugLog) {
			AppLogger.logInfo("preLoadData");
		}
		// An existing adapter means the data is still loaded, so the query is skipped; onHide
		// clears adapter to force a new query.
		if (adapter == null) {
			String sortOrder = EyeGuideCFApp.getInstance().getPref("lastSortOrder", (String) null);
			// Only the two known values change the flags; any other value keeps the current sort.
			if (sortOrder != null) {
				if (sortOrder.equalsIgnoreCase("sortName")) {
					sortByName = true;
					sortByHall = false;
				} else if (sortOrder.equalsIgnoreCase("sortHall")) {
					sortByName = false;
					sortByHall = true;
				}
			}

			// The returned cursor is ignored here; subclasses store their result in cursor or
			// cursors for onPreloadSuccess.
			queryCursor(searchText);
		}
	}

	protected abstract void readArguments();

	protected abstract void onPreloadSuccess();

	protected abstract Cursor queryCursor(String search);

	@Override
	@SneakyThrows
	protected void onPreloadComplete() {

		if (debugLog) {
			AppLogger.logInfo(getClass().getSimpleName() + " notifyPreLoadFinish");
		}
		onPreloadSuccess();

		if (adapter == null) {
			// Lombok's SneakyThrows lets this checked exception leave without a throws clause.
			throw new Exception("indexListViewAdapter must not be null");
		}

		if (adapter instanceof SectionedCursorAdapter) {
			if (debugLog)
				AppLogger.logInfo("update index");
			((SectionedCursorAdapter) adapter).buildSections();
		}

		if (debugLog) {
			AppLogger.logInfo("preLoadData finished");
		}

		updateVisibility();

		listView.setAdapter(adapter);

		if (listView.getCount() > fastScrollThreshold) {
			listView.setFastScrollEnabled(true);
		}
		listView.setTextFilterEnabled(true);

		// The watcher is added before the text is set below, so that setText goes through it.
		searchField.addTextChangedListener(new SearchTextWatcher(this));

		cursor = adapter.getCursor();

		updateMenu();

		adapter.setFilterQueryProvider(new SearchQueryProvider(this));

		if (listState != null) {
			listView.onRestoreInstanceState(listState);
		}

		// searchText and lastSearchText both start empty, so setting "" schedules nothing, while a
		// non-empty initial search such as "abc" schedules a filter 500 ms later.
		if (!TextUtils.isEmpty(initialSearch)) {
			searchField.setText(initialSearch);		
		} else {
			searchField.setText("");
		}
	}

	protected abstract boolean usesIndexBar();

	@Override
	protected void onHide() {
		AppLogger.logInfo(getClass().getSimpleName() + " releaseData");
		if (cursor != null) {
			cursor.close();
		}
		if (adapter != null && adapter.getCursor() != null) {
			adapter.getCursor().close();
		}
		if (cursors != null) {
			for (Cursor c : cursors) {
				c.close();
			}
		}
		cachedDrawable = null;
		adapter = null;
	}

	@Override
	public void onRefresh() {
	}

	protected void resetList() {
		if (debugLog) {
			AppLogger.logInfo("resetList");
		}

		if (listView.getAdapter().getCount() > fastScrollThreshold) {
			if (adapter instanceof SectionedCursorAdapter) {
				((SectionedCursorAdapter) adapter).buildSections();
			}
			listView.setFastScrollEnabled(true);
		} else {
			listView.setFastScrollEnabled(false);
		}

		// Clickability is only switched off here, never back on.
		if (clickDisabled) {
			listView.setClickable(false);
		}

		listView.invalidateViews();

		updateMenu();
		updateVisibility();
	}

	protected abstract void updateMenu();

	protected synchronized void filterList(final String subString) {
		if (listView != null && adapter != null) {
			adapter.getFilter().filter(subString, new FilterCompleteListener(this));
			if (debugLog) {
				AppLogger.logInfo("indexListView visible " + (listView.getVisibility() == View.VISIBLE));
			}
		} else if (listView == null) {
			if (debugLog) {
				AppLogger.logInfo("indexListView null");
			}
		} else if (adapter == null) {
			if (debugLog) {
				AppLogger.logInfo("adapter null");
			}
		}
	}

	protected void updateVisibility() {
		// Requires a non-null adapter that holds a cursor.
		entryCount = adapter.getCursor().getCount();

		if (debugLog)
			AppLogger.logInfo("checkNumEntries count " + entryCount);

		if (clickDisabled || entryCount <= 0) {
			listView.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
		}
	}

	public void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
