/*
 * Debounces search-field edits: each change to the trimmed text cancels any pending search and
 * posts a new one after the fragment's delay.
 */
package de.teldatix.android.eyeguidecf.indexlist;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
	final IndexableListFragment fragment;

	SearchTextWatcher(IndexableListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s != null) {
			this.fragment.searchText = s.toString().trim();
			// Edits that only add leading or trailing spaces trim to the same text and schedule
			// nothing.
			if (!this.fragment.searchText.equals(this.fragment.lastSearchText)) {
				this.fragment.lastSearchText = this.fragment.searchText;
				this.fragment.handler.removeCallbacks(this.fragment.searchRunnable);
				this.fragment.handler.postDelayed(this.fragment.searchRunnable, this.fragment.searchDelayMs);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
