/*
 * Last stage of the dialog's load chain, with no background work. While restoring, onPreExecute
 * moves the stand wheel to the entry whose text equals the saved stand's full name. Both endings
 * clear catTask and restoring, so later scrolls no longer jump to the saved location. Both then
 * call reloadWheels, which redraws all wheels when no flag is set.
 */
package de.teldatix.android.eyeguidecf.views;

import android.os.AsyncTask;

import de.teldatix.android.eyeguidecf.util.AppUtils;

class StandSelectTask extends AsyncTask {
    final LocationSelectionDialog dialog;

    StandSelectTask(LocationSelectionDialog dialog) {
        super();
        this.dialog = dialog;
    }

    protected Object doInBackground(Object aobj[]) {
        return null;
    }

    protected void onCancelled() {
        dialog.catTask = null;
        dialog.restoring = false;
        dialog.reloadWheels();
    }

    protected void onPostExecute(Object obj) {
        // Only a normal finish redraws the stand wheel here; a cancelled run relies on
        // reloadWheels.
        dialog.standWheel.invalidateWheel(false);
        dialog.catTask = null;
        dialog.restoring = false;
        dialog.reloadWheels();
    }

    @Override
    protected void onPreExecute() {
        dialog.standWheel.stopScrolling();
        if (dialog.restoring && dialog.lastLocation != null) {
            String cat = AppUtils.leadingDigits(dialog.lastLocation.getName());
            String name = dialog.lastLocation.getName().substring(cat.length());
            int index = dialog.standAdapter.positionOf(dialog.lastLocation.getName());
            if (index != -1) {
                dialog.standWheel.setCurrentItem(index);
                dialog.standWheel.invalidateWheel(false);
            }
        }
    }
}
