/*
 * After an adapter filter finishes, refreshes the adapter and calls resetList, unless onHide has
 * already nulled the adapter; the row count is ignored.
 */
package de.teldatix.android.eyeguidecf.indexlist;

import android.widget.Filter;

class FilterCompleteListener implements Filter.FilterListener {
	final IndexableListFragment fragment;

	FilterCompleteListener(IndexableListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFilterComplete(int count) {
		if (this.fragment.adapter != null) {
			this.fragment.adapter.notifyDataSetChanged();
			this.fragment.resetList();
		}
	}
}
