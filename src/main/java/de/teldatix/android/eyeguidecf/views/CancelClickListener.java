/*
 * Dismisses the location dialog when the negative button is pressed, leaving the selection and the
 * saved location unchanged.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final LocationSelectionDialog dialog;

    CancelClickListener(LocationSelectionDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
