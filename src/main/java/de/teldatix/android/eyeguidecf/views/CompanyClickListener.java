package de.teldatix.android.eyeguidecf.views;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.util.IntentFactory;

/**
 * Opens the exhibitor picked from the companies at a stand (the persistent id of each entry).
 */
class CompanyClickListener implements DialogInterface.OnClickListener {

    final TouchImageView view;
    final String[] ids;

    CompanyClickListener(TouchImageView view, String[] ids) {
        this.view = view;
        this.ids = ids;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the picked entry, so ids must be in the same order as the list
        // shown.
        view.listener.openLinkWithTracking(IntentFactory.companyUri(ids[which]), false, false);
        dialog.dismiss();
    }
}
