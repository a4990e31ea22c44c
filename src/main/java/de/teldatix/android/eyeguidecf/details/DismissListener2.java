package de.teldatix.android.eyeguidecf.details;

import android.content.DialogInterface;

/**
 * The Class DismissListener2.
 */
class DismissListener2 implements DialogInterface.OnClickListener {
    
    /** The host. */
    final ExhibitorDetailsFragment host;

    DismissListener2(final ExhibitorDetailsFragment fragment) {
	host = fragment;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
	// Closes the dialog only; the host is kept but not used here.
	dialog.dismiss();

    }
}
