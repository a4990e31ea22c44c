/*
 * Forwards the showing of any dialog it is attached to to the activity's onDialogShown callback.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

class ShowListener implements DialogInterface.OnShowListener {
    final BaseActivity activity;

    ShowListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public void onShow(DialogInterface dialog) {
        this.activity.onDialogShown();
    }
}
