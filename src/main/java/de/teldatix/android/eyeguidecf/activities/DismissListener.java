/*
 * Forwards the dismissal of any dialog it is attached to to the activity's onDialogDismissed
 * callback.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
    final BaseActivity activity;

    DismissListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialog) {
        this.activity.onDialogDismissed();
    }
}
