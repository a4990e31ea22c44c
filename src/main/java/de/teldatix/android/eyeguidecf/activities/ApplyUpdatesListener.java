/*
 * Dialog button handler that closes the dialog, shows the parent's dialog 21 and hands the stored
 * update list to the app's data store to apply against the parent activity.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

import java.util.List;

class ApplyUpdatesListener implements DialogInterface.OnClickListener {
    final StartActivity activity;
    final StartActivity parent;
    final List items;

    ApplyUpdatesListener(StartActivity activity, StartActivity parent, List items) {
        this.activity = activity;
        this.parent = parent;
        this.items = items;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Dialog 21 is requested before applyUpdates starts, not after it.
        this.parent.showDialog(21);
        EyeGuideCFApp.getInstance().getDataStore().applyUpdates(this.parent, this.items);
    }
}
