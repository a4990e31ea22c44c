package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

/**
 * Cancelling the popup ad counts like its back button: the page timer moves on to the next page.
 */
class CancelListener implements DialogInterface.OnCancelListener {
    final BaseActivity activity;

    CancelListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        EyeGuideCFApp.getInstance().getPageTimer().advance();
        this.activity.removeDialog(14);
    }
}
