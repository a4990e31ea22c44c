/*
 * Positive-button handler of the guessed-keywords dialog; a click only dismisses the dialog and
 * changes no fragment state.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

class YesDismissListener implements DialogInterface.OnClickListener {

	final SuggestionsFragment fragment;
	
	YesDismissListener( final SuggestionsFragment f) {
		fragment = f;
	}
	@Override
	public void onClick(DialogInterface dialog, int id) {

		dialog.dismiss();
	}
}
