/*
 * Dialog button handler that closes the dialog. With a network it has the data store check for
 * content updates for the parent activity; without one it calls proceed on the first activity.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

class SkipMarketUpdateListener implements DialogInterface.OnClickListener {
    final StartActivity activity;
    final StartActivity parent;

    SkipMarketUpdateListener(StartActivity activity, StartActivity parent) {
        this.activity = activity;
        this.parent = parent;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (EyeGuideCFApp.getInstance().isNetworkAvailable()) {
            EyeGuideCFApp.getInstance().getDataStore().checkUpdates(this.parent);
        } else {
            this.activity.proceed();
        }
    }
}
