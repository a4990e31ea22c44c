/*
 * Shows the brand fragment's gallery container when the gallery adapter holds at least one item.
 * At a count of zero the container is set to GONE, so an empty gallery takes no space.
 */
package de.teldatix.android.eyeguidecf.details;

import android.view.View;

import de.teldatix.android.eyeguidecf.views.OnActionListener;

class BrandGalleryChangeListener implements OnActionListener {
    final BrandDetailsFragment fragment;

    BrandGalleryChangeListener(BrandDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAction() {
        if(fragment.gallery.getAdapter().getCount() > 0) {
            fragment.galleryContainer.setVisibility(View.VISIBLE);
        } else {
            fragment.galleryContainer.setVisibility(View.GONE);
        }
    }
}
