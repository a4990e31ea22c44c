package de.teldatix.android.eyeguidecf.details;

import android.view.View;

import de.teldatix.android.eyeguidecf.views.OnActionListener;

/**
 * Listener for gallery data changes, makes the gallery container visible or
 * invisible depending on whether the gallery currently contains images
 */
class PressGalleryChangeListener implements OnActionListener {

    /**
     * The gallery fields of the fragment are read directly on each data change.
     */
    final PressInfoFragment pressInfo;

    PressGalleryChangeListener(PressInfoFragment pressInfo) {
        this.pressInfo = pressInfo;
    }

    /**
     * Expects gallery and its adapter to be set before the first change. The check repeats on
     * every change, so visibility follows both additions and removals.
     */
    @Override
    public void onAction() {
        // The container is hidden with GONE when the adapter is empty, so it takes no space.
        if (pressInfo.gallery.getAdapter().getCount() > 0) {
            pressInfo.galleryContainer.setVisibility(View.VISIBLE);
        } else {
            pressInfo.galleryContainer.setVisibility(View.GONE);
        }
    }
}
