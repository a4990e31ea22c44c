/*
 * Shows or hides the talk fragment's gallery container each time the gallery's data changes. It is
 * visible when the adapter holds one or more items and GONE otherwise, so an empty gallery takes
 * no space.
 */
package de.teldatix.android.eyeguidecf.details;

import android.view.View;

import de.teldatix.android.eyeguidecf.views.OnActionListener;

class TalkGalleryChangeListener implements OnActionListener {
    final TalkDetailsFragment talkFragment;

    TalkGalleryChangeListener(TalkDetailsFragment fragment) {
        this.talkFragment = fragment;
    }

    @Override
    public void onAction() {
        if(talkFragment.gallery.getAdapter().getCount() > 0) {
            talkFragment.galleryContainer.setVisibility(View.VISIBLE);
        } else {
            talkFragment.galleryContainer.setVisibility(View.GONE);
        }
    }
}
