package de.teldatix.android.eyeguidecf.views;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

/**
 * Opens the talk picked from the talks at a stand (the talk row id of each entry).
 */
class TalkClickListener implements DialogInterface.OnClickListener {

    final TouchImageView view;
    final String[] ids;

    TalkClickListener(TouchImageView view, String[] ids) {
        this.view = view;
        this.ids = ids;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes ids, so ids must be in the same order as the dialog's entries. The link is
        // built from the talk's subtitle, not from its row id.
        String persistentId = ContentDatabaseManager.INSTANCE.getTalkById(ids[which]).getSubtitle();
        view.listener.openLinkWithTracking(IntentFactory.talkUri(persistentId), false, false);
        dialog.dismiss();
    }
}
