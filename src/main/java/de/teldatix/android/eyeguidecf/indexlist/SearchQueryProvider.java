package de.teldatix.android.eyeguidecf.indexlist;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

/**
 * Queries through the fragment, so a filter uses the same query path and sort order as preload.
 */
class SearchQueryProvider implements FilterQueryProvider {
	final IndexableListFragment fragment;

	SearchQueryProvider(IndexableListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public Cursor runQuery(CharSequence constraint) {
		// The new cursor is kept on the fragment so item clicks read from the filtered rows.
		this.fragment.cursor = this.fragment.queryCursor(constraint.toString());
		return this.fragment.cursor;
	}
}
