/*
 * Dialog button handler that closes the dialog, asks the first activity to open the market, then
 * finishes the parent activity.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

class OpenMarketListener implements DialogInterface.OnClickListener {
    final StartActivity activity;
    final StartActivity parent;

    OpenMarketListener(StartActivity activity, StartActivity parent) {
        this.activity = activity;
        this.parent = parent;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.openMarket();
        this.parent.finish();
    }
}
