/*
 * A button listener that opens the talks at a hall's stand. It builds a link from the hall item's
 * id and hall value, opens it through the view's listener, and then closes the dialog.
 */
package de.teldatix.android.eyeguidecf.views;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;

import de.teldatix.android.eyeguidecf.data.model.Hall;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

class TalksButtonListener implements View.OnClickListener {
    final TouchImageView view;
    final Hall item;
    final Dialog dialog;

    TalksButtonListener(TouchImageView view, Hall item, Dialog dialog) {
        this.view = view;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Uri uri = IntentFactory.talkAtStandUri(item.getId().toString(), item.getHall());

        // If no link could be built, the dialog stays open and nothing is opened.
        if (uri != null) {
            view.listener.openLinkWithTracking(uri, false, false);
            dialog.dismiss();
        }
    }
}
