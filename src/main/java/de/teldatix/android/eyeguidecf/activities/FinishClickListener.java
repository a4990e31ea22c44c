/*
 * Dialog button handler that finishes the activity given as the constructor's first argument.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final BaseActivity baseActivity;

    public FinishClickListener(BaseActivity baseActivity, BaseActivity activity) {
        // The first constructor argument is stored in activity and the second in baseActivity, so
        // onClick finishes the first one.
        this.activity = baseActivity;
        this.baseActivity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
