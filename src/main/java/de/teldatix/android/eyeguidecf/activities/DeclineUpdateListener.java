package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

/**
 * No to the offered update: the start goes on without it, through proceed().
 */
class DeclineUpdateListener implements DialogInterface.OnClickListener {
    final StartActivity activity;
    final StartActivity parent;

    DeclineUpdateListener(StartActivity activity, StartActivity parent) {
        this.activity = activity;
        this.parent = parent;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // The offer dialog is dismissed first, so it does not stay on top of whatever proceed
        // shows next.
        dialog.dismiss();
        this.parent.proceed();
    }
}
