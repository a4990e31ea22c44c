/*
 * A dialog button handler whose click only dismisses the dialog; it is the cancel action of the
 * fragment's settings dialog.
 */
package de.teldatix.android.eyeguidecf.details;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final ProductDetailsFragment fragment;

    CancelDialogListener(ProductDetailsFragment detailsFragment) {
        this.fragment = detailsFragment; }

    @Override
    public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
}
