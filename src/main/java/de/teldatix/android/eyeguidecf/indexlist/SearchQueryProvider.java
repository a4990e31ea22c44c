package de.teldatix.android.eyeguidecf.indexlist;

import android.database.Cursor;
import android.database.MatrixCursor;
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
		// The new cursor is kept on the fragment so item clicks read from the filtered rows. "No
		// match" gives no cursor, and the filter swaps in only a non-null one, so an empty cursor
		// clears the old rows.
		Cursor cursor = this.fragment.queryCursor(constraint.toString());
		this.fragment.cursor = cursor != null ? cursor : new MatrixCursor(new String[] {"_id"});
		return this.fragment.cursor;
	}
}
