/*
 * Click handler that ends the splash screen through the activity's finishSplash as soon as the
 * view is tapped.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.view.View;

class SplashClickListener implements View.OnClickListener {
    final SplashActivity activity;

    SplashClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.finishSplash();
    }
}
