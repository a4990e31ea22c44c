/*
 * Handles a choice in the gallery's item dialog. The item index is compared with MenuAction codes:
 * a match deletes or shares the gallery's selected view, and any other index does nothing. The
 * dialog is dismissed in every case.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.DialogInterface;

class GalleryClickListener implements DialogInterface.OnClickListener {
    final EyeGuideCFGallery gallery;

    GalleryClickListener(EyeGuideCFGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (MenuAction.DELETE.getCode() == which) {
            gallery.deleteTaggedImage(gallery.getSelectedView());
        } else if (MenuAction.SEND1.getCode() == which) {
            gallery.shareImage(gallery.getSelectedView());
        }
        dialog.dismiss();
    }
}
