/*
 * Negative button of the password dialog; the click only closes the dialog, and the held fragment
 * is never read.
 */
package de.teldatix.android.eyeguidecf.ui.dialogs;

import android.content.DialogInterface;

/**
 * The Class CancelClickListener.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
	
	/** The host. */
	final PasswordDialogFragment host;

	CancelClickListener(final PasswordDialogFragment fragment) {
		host = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
