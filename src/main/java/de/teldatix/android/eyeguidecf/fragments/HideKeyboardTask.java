/*
 * Runnable posted by SuggestionsFragment that hides the soft keyboard, using the window token of
 * the fragment's content view.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardTask implements Runnable {

	final  SuggestionsFragment fragment;
	HideKeyboardTask( final SuggestionsFragment f) {
		fragment = f;
	}
	
	@Override
	public void run() {
		// Each null check skips quietly, covering a detached fragment, a missing input service or
		// a view not yet built, because a posted task can run after any of these.
		if (fragment.getActivity() != null) {
			final InputMethodManager inputManager = (InputMethodManager) fragment
					.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputManager != null) {
				if (fragment.contentView != null) {
					inputManager.hideSoftInputFromWindow(
							fragment.contentView.getWindowToken(), 0);
				}
			}
		}
	}
}
