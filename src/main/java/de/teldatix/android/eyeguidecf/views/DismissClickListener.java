/*
 * A dialog click listener that dismisses the dialog it came from, whichever button was pressed.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final TouchImageView view;

    DismissClickListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
