/*
 * OK handler of dialog 12: it closes the dialog, then starts SaveSettingsTask, which reads this
 * listener's fragment and checkbox.
 */
package de.teldatix.android.eyeguidecf.details;

import android.content.DialogInterface;
import android.widget.CheckBox;

class SaveSettingsListener implements DialogInterface.OnClickListener {
    final ProductDetailsFragment fragment;
    final CheckBox checkBox;

    SaveSettingsListener(ProductDetailsFragment detailsFragment, CheckBox box) {
        fragment = detailsFragment; checkBox = box; }

    @Override
    public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); new SaveSettingsTask(
            this).execute(); }
}
