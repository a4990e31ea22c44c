/*
 * Keeps the owner's gallery container in step with its contents, making it visible when the
 * gallery adapter holds at least one item and GONE when it holds none, so an empty gallery takes
 * no space.
 */
package de.teldatix.android.eyeguidecf.details;

import android.view.View;

import de.teldatix.android.eyeguidecf.views.OnActionListener;

class ExhibitorGalleryChangeListener implements OnActionListener {
	
	final ExhibitorDetailsFragment owner;
	
	ExhibitorGalleryChangeListener(ExhibitorDetailsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onAction() {
		if (owner.gallery.getAdapter().getCount() > 0) {
			owner.galleryContainer.setVisibility(View.VISIBLE);
		} else {
			owner.galleryContainer.setVisibility(View.GONE);
		}
	}

}
