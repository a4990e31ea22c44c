package de.teldatix.android.eyeguidecf.views;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.database.DatabaseManager2;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

import java.util.Map;

/**
 * Opens the talk picked from the talks at a stand (titles mapped to talk row ids).
 */
class TalkClickListener implements DialogInterface.OnClickListener {

    final TouchImageView view;
    final Map ids;
    final String[] items;

    TalkClickListener(TouchImageView view, Map ids, String[] items) {
        this.view = view;
        this.ids = ids;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String persistentId = DatabaseManager2.INSTANCE.getTalkById((String) ids.get(items[which])).getSubtitle();
        view.listener.openLinkWithTracking(IntentFactory.talkUri(persistentId), false, false);
        dialog.dismiss();
    }
}
