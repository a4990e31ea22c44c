/*
 * Reloads the stand cursor for the hall currently shown on the hall wheel and rebinds the category
 * wheel to it. onPreExecute stops the other wheels and, while restoring, moves the hall wheel to
 * the saved location's hall. The cursor swap runs in the background under the dialog lock.
 * onPostExecute resets the category wheel, sets standChanged and calls reloadWheels, so the stand
 * stage follows. hallTask is cleared before that call so reloadWheels can start the next task.
 */
package de.teldatix.android.eyeguidecf.views;

import android.os.AsyncTask;

import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;

class CatLoadTask extends AsyncTask {
    final LocationSelectionDialog dialog;

    CatLoadTask(LocationSelectionDialog dialog) {
        super();
        this.dialog = dialog;
    }

    protected Object doInBackground(Object aobj[]) {
        String hall = dialog.hallAdapter.getItemText(dialog.hallWheel.getCurrentItem());
        if (!isCancelled()) {
            // The dialog lock is also held by StandLoadTask during its cursor swap. The old cursor
            // is closed before the new one replaces it.
            synchronized (dialog.lock) {
                dialog.standCursor.close();
                dialog.standCursor = ContentDatabaseManager.INSTANCE.getStandsByHall(hall);
                dialog.catAdapter.setCursor(dialog.standCursor);
            }
        }
        return null;
    }

    /**
     * hallChanged is still set by the scroll that caused the cancel, so clearing the slot lets
     * reloadWheels start a fresh hall load.
     */
    protected void onCancelled() {
        dialog.hallTask = null;
        dialog.reloadWheels();
    }

    protected void onPostExecute(Object obj) {
        dialog.catWheel.invalidateWheel(false);
        if (dialog.catAdapter.getItemsCount() > 0) {
            dialog.catWheel.setCurrentItem(0);
        }
        dialog.standChanged = true;
        dialog.hallTask = null;
        dialog.reloadWheels();
    }

    @Override
    protected void onPreExecute() {
        dialog.standWheel.stopScrolling();
        dialog.catWheel.stopScrolling();
        if (dialog.restoring && dialog.lastLocation != null) {
            int index = dialog.hallAdapter.positionOf(dialog.lastLocation.getHall());
            if (index != -1) {
                dialog.hallWheel.setCurrentItem(index);
                dialog.hallWheel.invalidateWheel(false);
            }
        }
    }
}
