package de.teldatix.android.eyeguidecf.views;

import android.content.DialogInterface;

/**
 * Closes the dialog without selecting anything.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final LocationSelectionDialog dialog;

    CancelClickListener(LocationSelectionDialog locationselectiondialog) {
        dialog = locationselectiondialog;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
