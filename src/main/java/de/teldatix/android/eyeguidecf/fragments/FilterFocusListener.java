/*
 * Forwards focus changes of the search field to SuggestionsFragment.toggleKeyboard, which shows
 * the soft keyboard when the field gains focus and hides it when focus leaves.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.view.View;

class FilterFocusListener implements View.OnFocusChangeListener {

	final SuggestionsFragment fragment;
	
	FilterFocusListener( final SuggestionsFragment f) {
		fragment = f;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (hasFocus) {
			fragment.toggleKeyboard(true);
		} else {
			fragment.toggleKeyboard(false);
		}

	}
}
