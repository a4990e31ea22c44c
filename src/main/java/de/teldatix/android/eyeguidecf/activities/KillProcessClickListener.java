/*
 * Dialog button handler that ends the whole app process by killing its own process id, instead of
 * closing just one activity.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;
import android.os.Process;

final class KillProcessClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final BaseActivity baseActivity;

    public KillProcessClickListener(BaseActivity baseActivity, BaseActivity activity) {
        this.activity = baseActivity;
        this.baseActivity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // Killing the process ends every component running in it at once, without their lifecycle
        // callbacks.
        Process.killProcess(Process.myPid());
    }
}
