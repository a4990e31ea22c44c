/*
 * Filters the list with the fragment's search text as read when the delayed post fires.
 */
package de.teldatix.android.eyeguidecf.indexlist;

class SearchRunnable implements Runnable {
	final IndexableListFragment fragment;

	SearchRunnable(IndexableListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		this.fragment.filterList(this.fragment.searchText);
	}
}
