package de.teldatix.android.eyeguidecf.views;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.util.IntentFactory;

import java.util.Map;

/**
 * Opens the exhibitor picked from the companies at a stand (names mapped to persistent ids).
 */
class CompanyClickListener implements DialogInterface.OnClickListener {

    final TouchImageView view;
    final Map ids;
    final String[] items;

    CompanyClickListener(TouchImageView view, Map ids, String[] items) {
        this.view = view;
        this.ids = ids;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.listener.openLinkWithTracking(IntentFactory.companyUri((String) ids.get(items[which])), false, false);
        dialog.dismiss();
    }
}
