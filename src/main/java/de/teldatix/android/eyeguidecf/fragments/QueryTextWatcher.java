package de.teldatix.android.eyeguidecf.fragments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Takes the typed text as the fragment's query and, once typing pauses, looks up the suggestions
 * for it. Changes that leave the text as it was start nothing.
 */
class QueryTextWatcher implements TextWatcher {

	/** Pause after the last key before the suggestions are looked up, in ms. */
	static final long DELAY = 400;

	final SuggestionsFragment fragment;

	QueryTextWatcher(SuggestionsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		// query is set to "" before this watcher is added, so it is never null here. An event that
		// leaves the text unchanged posts nothing.
		if (!text.equals(fragment.query)) {
			fragment.query = text;
			// Removing the pending task first debounces the input: typing "abc" quickly leaves a
			// single search, 400 ms after the "c".
			fragment.handler.removeCallbacks(fragment.searchTask);
			fragment.handler.postDelayed(fragment.searchTask, DELAY);
		}
	}
}
