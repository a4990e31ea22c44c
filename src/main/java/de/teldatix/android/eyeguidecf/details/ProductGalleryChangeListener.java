/*
 * Keeps the picture-notes container in step with the gallery: visible while the adapter has at
 * least one item, hidden at zero.
 */
package de.teldatix.android.eyeguidecf.details;

import android.view.View;

import de.teldatix.android.eyeguidecf.views.OnActionListener;

class ProductGalleryChangeListener implements OnActionListener {
    final ProductDetailsFragment fragment;

    ProductGalleryChangeListener(ProductDetailsFragment detailsFragment) { this.fragment = detailsFragment; }

    @Override
    public void onAction() { if (fragment.gallery.getAdapter().getCount() > 0) {
            fragment.galleryContainer.setVisibility(View.VISIBLE); } else { fragment.galleryContainer.setVisibility(View.GONE); } }
}
