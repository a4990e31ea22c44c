/*
 * Dialog button handler that only dismisses the dialog it was clicked in. The button index and the
 * fragment are not read.
 */
package de.teldatix.android.eyeguidecf.details;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final BrandDetailsFragment fragment;

    DismissDialogListener(BrandDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
