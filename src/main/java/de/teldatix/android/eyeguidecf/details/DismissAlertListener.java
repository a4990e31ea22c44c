/*
 * Dialog button handler whose click only closes the dialog it belongs to; the stored fragment
 * reference is never read by onClick.
 */
package de.teldatix.android.eyeguidecf.details;

import android.content.DialogInterface;

/**
 * The Class DismissAlertListener.
 */
class DismissAlertListener implements DialogInterface.OnClickListener {
	
	/** The host. */
	final ExhibitorDetailsFragment host;

	DismissAlertListener(final ExhibitorDetailsFragment fragment) {
		host = fragment;
	}

	@Override
	public void onClick(android.content.DialogInterface dialog, int which) {

		dialog.dismiss();
	}
}
