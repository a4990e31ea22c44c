package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

/**
 * Cancelling a dialog is treated like pressing back, so the controller navigates away.
 */
class CancelListener implements DialogInterface.OnCancelListener {
    final BaseActivity activity;

    CancelListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        EyeGuideCFApp.getInstance().getController().advance();
        this.activity.removeDialog(14);
    }
}
