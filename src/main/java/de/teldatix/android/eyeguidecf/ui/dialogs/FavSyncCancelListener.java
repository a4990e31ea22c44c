/*
 * Negative button of the favourite sync prompt; the click only closes the dialog, and the held
 * fragment is never read.
 */
package de.teldatix.android.eyeguidecf.ui.dialogs;

import android.content.DialogInterface;

/**
 * Dismisses the sync dialog.
 */
class FavSyncCancelListener implements DialogInterface.OnClickListener {
	
	/** The host. */
	final FavSyncDialogFragment host;

	FavSyncCancelListener(final FavSyncDialogFragment fragment) {
		host = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

	}

}
