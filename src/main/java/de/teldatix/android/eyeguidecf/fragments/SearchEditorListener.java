/*
 * Starts a search from the search field's keyboard action, recording the search with analytics
 * before running it.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.util.Analytics;

class SearchEditorListener implements TextView.OnEditorActionListener {

	final SuggestionsFragment fragment;
	
	SearchEditorListener( final SuggestionsFragment f) {
		fragment = f;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// IME_NULL arrives for an enter key rather than an action button, so both the search
		// button and enter start a search.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_NULL) {
			
			// searchReady is cleared by runSearch once it opens a link and set again by preload
			// for a non-empty query.
			if (fragment.searchReady) {
				
				// A failure in tracking is logged and does not stop the search.
				try {
					Analytics.getInstance().trackSearch(fragment.query);
				} catch (final Exception ex) {
					AppLogger.logException(ex);
				}
			
				// Runs the fragment's stored query rather than reading the text field.
				fragment.runSearch(fragment.query, false);
				return true;
			}

		}
		// Returning false leaves other actions to the default editor handling.
		return false;
	}
}
