/*
 * Reloads the stand wheel's cursor for the hall currently selected. onPreExecute stops the stand
 * wheel and, while restoring, moves the category wheel to the entry matching the leading digits of
 * the saved stand name. The background step replaces catCursor under the dialog lock and rebinds
 * standAdapter. onPostExecute enables the stand wheel, selects its first entry and clears
 * standTask. While restoring, it also sets catChanged, so reloadWheels runs StandSelectTask next.
 */
package de.teldatix.android.eyeguidecf.views;

import android.os.AsyncTask;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.util.AppUtils;

class StandLoadTask extends AsyncTask {
    final LocationSelectionDialog dialog;

    StandLoadTask(LocationSelectionDialog dialog) {
        super();
        this.dialog = dialog;
    }

    protected Object doInBackground(Object aobj[]) {
        String cat = null;
        String hall = dialog.hallAdapter.getItemText(dialog.hallWheel.getCurrentItem());
        if (!isCancelled()) {
            // Shares the lock with CatLoadTask. The old cursor is closed before the new one is
            // set.
            synchronized (dialog.lock) {
                dialog.catCursor.close();
                if (!TextUtils.isEmpty(cat)) {
                    dialog.catCursor = ContentDatabaseManager.INSTANCE.getStandsByHallAndName(hall, cat);
                    dialog.standAdapter.setCursor(dialog.catCursor);
                } else {
                    dialog.catCursor = ContentDatabaseManager.INSTANCE.getStandsByHall(hall);
                    dialog.standAdapter.setCursor(dialog.catCursor);
                }
            }
        }
        return null;
    }

    /**
     * standChanged is still set, so clearing the slot lets reloadWheels start a fresh stand load.
     */
    protected void onCancelled() {
        dialog.standTask = null;
        dialog.reloadWheels();
    }

    protected void onPostExecute(Object obj) {
        dialog.standWheel.setEnabled(true);
        dialog.standWheel.invalidateWheel(false);
        if (dialog.standAdapter.getItemsCount() > 0)
            dialog.standWheel.setCurrentItem(0);
        dialog.standTask = null;
        if (dialog.restoring)
            dialog.catChanged = true;
        dialog.reloadWheels();
    }


    protected void onPreExecute() {
        dialog.standWheel.stopScrolling();
        if (dialog.restoring && dialog.lastLocation != null) {
            String cat = AppUtils.leadingDigits(dialog.lastLocation.getName());
            // positionOf returns -1 when no entry matches; then the category wheel is left where
            // it was.
            int index = dialog.catAdapter.positionOf(cat);
            if (index != -1) {
                dialog.catWheel.setCurrentItem(index);
                dialog.catWheel.invalidateWheel(false);
            }
        }
    }
}
