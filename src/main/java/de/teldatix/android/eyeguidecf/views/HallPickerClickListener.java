/*
 * Handles a pick in a dialog that lists hall names. It closes the dialog, looks up the path stored
 * for the chosen name, and builds a hall link titled with a prefix string plus the name. It then
 * opens the link through the view's listener.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.activities.BaseActivity;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

import java.util.HashMap;

class HallPickerClickListener implements DialogInterface.OnClickListener {
    final TouchImageView view;
    final String[] names;
    final HashMap pathsByName;

    HallPickerClickListener(TouchImageView view, String[] names, HashMap pathsByName) {
        this.view = view;
        this.names = names;
        this.pathsByName = pathsByName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // The link stays null if building it fails, and a null link means nothing is opened.
        Uri uri = null;
        try {
            String title = view.getContext().getString(R.string.hall_prafix) + " " + names[which];

            // When the view has a theme id, the link is a themed hall link. Otherwise a plain hall
            // link is built with empty strings in its second and fourth arguments.
            if (!TextUtils.isEmpty(view.themeId)) {
                uri = IntentFactory.hallThemeUri((String) pathsByName.get(names[which]), title, view.themeId);
            } else {
                uri = IntentFactory.hallUri((String) pathsByName.get(names[which]), "", title, "");
            }
        } catch (Exception pickError) {
            AppLogger.logClassError(BaseActivity.class, pickError);
        }

        if (uri != null) {
            view.listener.openLinkWithTracking(uri, false, false);
        }
    }
}
