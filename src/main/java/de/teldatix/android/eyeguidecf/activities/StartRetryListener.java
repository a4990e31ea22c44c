package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

/**
 * Retry restarts startup from proceed().
 */
class StartRetryListener implements DialogInterface.OnClickListener {
    final StartActivity activity;
    final StartActivity parent;

    StartRetryListener(StartActivity activity, StartActivity parent) {
        this.activity = activity;
        this.parent = parent;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.parent.proceed();
    }
}
