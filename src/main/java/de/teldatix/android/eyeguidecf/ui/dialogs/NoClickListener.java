/*
 * Negative button of the exit confirmation; the click only dismisses the dialog, and the held
 * fragment is never read.
 */
package de.teldatix.android.eyeguidecf.ui.dialogs;

import android.content.DialogInterface;

/**
 * Dismisses the exit confirmation dialog.
 */
class NoClickListener implements DialogInterface.OnClickListener {
	
	/** The host. */
	final ExitConfirmDialogFragment host;

	NoClickListener(final ExitConfirmDialogFragment fragment) {
		host = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
