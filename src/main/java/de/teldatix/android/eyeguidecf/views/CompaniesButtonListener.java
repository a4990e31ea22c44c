/*
 * Button handler for the stand dialog built in TouchImageView.handleSelection: it opens the
 * stand's list through showPathChoice, which lists companies whenever the stand has any, and then
 * closes the dialog holding the button.
 */
package de.teldatix.android.eyeguidecf.views;

import android.app.Dialog;
import android.view.View;

import de.teldatix.android.eyeguidecf.data.model.Hall;

class CompaniesButtonListener implements View.OnClickListener {
    final TouchImageView view;
    final  Hall stand;
    final  Dialog dialog;

    CompaniesButtonListener(TouchImageView view, Hall stand, Dialog dialog) {
        this.view = view;
        this.stand = stand;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        view.showPathChoice(stand);
        dialog.dismiss();
    }
}
