/*
 * Click handler that records a user action and opens the activity's dialog 15 with a one-entry
 * Bundle setting the app's toilet-type parameter to "20".
 */
package de.teldatix.android.eyeguidecf.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

class DisabledToiletClickListener implements View.OnClickListener {
    final Activity activity;
    final BaseActivity baseActivity;

    DisabledToiletClickListener(BaseActivity baseActivity, Activity activity) {
        this.baseActivity = baseActivity;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Capacity 1 fits the single entry; the key comes from the app instance.
        Bundle b = new Bundle(1);
        b.putString(EyeGuideCFApp.getInstance().uriParamToiletType, "20");
        this.baseActivity.onUserAction();
        this.activity.showDialog(15, b);
    }
}
