/*
 * Negative-button handler for the guessed-keywords dialog; a click only dismisses the dialog and
 * changes no fragment state.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

class NoDismissListener implements DialogInterface.OnClickListener {

	final SuggestionsFragment fragment;
	
	NoDismissListener( final SuggestionsFragment f) {
		fragment = f;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {

		dialog.dismiss();
	}
}
