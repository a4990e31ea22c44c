/*
 * Button handler for dialog 18; despite the quit label, a click only dismisses the dialog.
 */
package de.teldatix.android.eyeguidecf.details;

import android.content.DialogInterface;

class QuitDialogListener implements DialogInterface.OnClickListener {
    final ProductDetailsFragment fragment;

    QuitDialogListener(ProductDetailsFragment detailsFragment) {
        fragment = detailsFragment; }

    @Override
    public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
}
