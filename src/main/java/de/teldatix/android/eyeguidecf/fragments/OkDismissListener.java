/*
 * Positive-button handler for the invalid-query dialog; a click only dismisses the dialog and
 * changes no fragment state.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

class OkDismissListener implements DialogInterface.OnClickListener {

	final SuggestionsFragment fragment;
	
	OkDismissListener( final SuggestionsFragment f) {
		fragment = f;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();

	}
}
