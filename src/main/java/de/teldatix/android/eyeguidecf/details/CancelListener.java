/*
 * Dialog button handler that only dismisses the dialog; the exhibitor page uses it as the cancel
 * button of its stand chooser.
 */
package de.teldatix.android.eyeguidecf.details;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
    final ExhibitorDetailsFragment fragment;

    CancelListener(ExhibitorDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
