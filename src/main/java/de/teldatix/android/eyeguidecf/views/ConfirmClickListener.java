/*
 * Turns the wheel selection into a stand, saves it as the last location and opens a link for it
 * through the dialog's activity. Hall and stand text are read only from adapters that have items.
 * Without a hall and a stand name, the click does nothing and the dialog stays open. If the dialog
 * was given extras, the nearest toilet of the requested type is looked up from the stand and its
 * link is opened instead of the hall map.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.data.model.FloorPlan;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final LocationSelectionDialog dialog;
    ConfirmClickListener(LocationSelectionDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        String hall = "";
        String cat = "";
        String stand = "";
        if (dialog.hallAdapter.getItemsCount() > 0) {
            hall = dialog.hallAdapter.getItemText(dialog.hallWheel.getCurrentItem());
        }
        if (dialog.catAdapter.getItemsCount() > 0) {
        }
        if (dialog.standAdapter.getItemsCount() > 0) {
            // The stand is looked up by its whole name, not the shortened wheel text.
            stand = dialog.standAdapter.getStandName(dialog.standWheel.getCurrentItem());
        }

        if (!TextUtils.isEmpty(hall) && !TextUtils.isEmpty(cat + stand)) {

            if (!TextUtils.isEmpty(cat)) {
                cat = cat + ".";
            }
            String standId = ContentDatabaseManager.INSTANCE.findStandId(hall, cat + stand);

            FloorPlan fp = ContentDatabaseManager.INSTANCE.getMapByStandId(standId);
            final String label = fp.getLabel();
            // Saved under "lastLocation", the key that restoreLastLocation reads to preselect the
            // wheels next time.
            EyeGuideCFApp.getInstance().setPref("lastLocation", standId);

            if (dialog.extras != null) {
                String eid = standId;
                String q = dialog.extras.getString(EyeGuideCFApp.getInstance().uriParamToiletType);
                AppLogger.logInfo("find toilet location " + eid + " type " + q);
                // -1 means no matching toilet was found; then no link is opened, but the dialog is
                // still dismissed below.
                int toilet = AppUtils.findNearestToilet(eid, q);
                if (toilet != -1) {
                    // The link is built from the map id of the toilet element, the toilet id and
                    // the requested type.
                    Uri uri = IntentFactory.hallToiletUri(Integer.toString(ContentDatabaseManager.INSTANCE.getMapIdOfElement(Integer.toString(toilet))), Integer.toString(toilet), q);
                    dialog.listener.openLink(uri, false);
                }
            } else {
                Uri uri = IntentFactory.hallUri(fp
                        .getTitle(), standId, label, "true");
                dialog.listener.openLink(uri, false);
            }
            dialogInterface.dismiss();
        }

    }
}
