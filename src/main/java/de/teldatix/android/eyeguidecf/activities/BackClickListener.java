/*
 * Click handler that reports a user action to the activity, advances the app's page timer and
 * removes the activity's managed dialog 14.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.view.View;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

class BackClickListener implements View.OnClickListener {
    final BaseActivity activity;

    BackClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.onUserAction();
        EyeGuideCFApp.getInstance().getPageTimer().advance();
        this.activity.removeDialog(14);
    }
}
