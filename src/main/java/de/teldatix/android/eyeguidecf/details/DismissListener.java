/*
 * Dialog button handler that only dismisses the dialog; the exhibitor page uses it for the "no"
 * answer of its open-in-maps prompt.
 */
package de.teldatix.android.eyeguidecf.details;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final ExhibitorDetailsFragment fragment;

    DismissListener(ExhibitorDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
