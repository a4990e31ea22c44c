/*
 * The "no" button of the download confirmation dialog; it only dismisses the dialog, so no
 * download starts.
 */
package de.teldatix.android.eyeguidecf.details;

import android.content.DialogInterface;

class NoDialogListener implements DialogInterface.OnClickListener {
    final ProductDetailsFragment fragment;

    NoDialogListener(ProductDetailsFragment detailsFragment) {
        fragment = detailsFragment; }

    @Override
    public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
}
