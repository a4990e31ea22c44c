/*
 * Runnable posted by SuggestionsFragment.toggleKeyboard that asks the input method to show the
 * soft keyboard for the search field.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable {

	final SuggestionsFragment fragment;

	ShowKeyboardTask( final SuggestionsFragment f) {
		fragment = f;
	}
	
	@Override
	public void run() {
		// Skips when the fragment is detached, since the input service is fetched from its
		// activity.
		if (fragment.getActivity() != null) {
			final InputMethodManager inputManager = (InputMethodManager) fragment
					.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputManager != null) {
				inputManager.showSoftInput(fragment.searchField, 0);
			}
		}
	}
}
