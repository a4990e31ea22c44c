/*
 * Handles the "yes" button of the download confirmation: it closes the dialog, can remember the
 * choice, and starts the download of the fragment's current resource.
 */
package de.teldatix.android.eyeguidecf.details;

import android.content.DialogInterface;
import android.widget.CheckBox;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

class ConfirmDownloadListener implements DialogInterface.OnClickListener {
    final ProductDetailsFragment fragment;
    final CheckBox checkBox;

    ConfirmDownloadListener(ProductDetailsFragment detailsFragment, CheckBox box) {
        fragment = detailsFragment; checkBox = box; }

    @Override
    public void onClick(DialogInterface dialog, int which) { dialog.dismiss();
        // A non-empty downloadResource preference makes ProductDetailsFragment.onClick skip this
        // dialog and download directly next time.
        if (checkBox.isChecked()) EyeGuideCFApp.getInstance().setPref("downloadResource", "true");
        new ResourceDownloadTask(fragment).execute(fragment.resource);
    }
}
