package de.teldatix.android.eyeguidecf.details;

import android.content.DialogInterface;

/**
 * Cancel button of the material group chooser: closes it without opening a group.
 */
class MatGroupCancelListener implements DialogInterface.OnClickListener {
    
    /** The host. */
    final ExhibitorDetailsFragment host;

    MatGroupCancelListener(final ExhibitorDetailsFragment fragment) {
	host = fragment;
    }

    /**
     * The which value is ignored, so this listener fits any dialog button that should only
     * dismiss.
     */
    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
	// Closes the dialog only; the host is kept but not used here.
	dialog.dismiss();

    }
}
