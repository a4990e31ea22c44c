/*
 * Posted through the fragment's handler to put a portrait drawable that preload already decoded
 * into the fragment's imageView.
 */
package de.teldatix.android.eyeguidecf.details;

import android.graphics.drawable.BitmapDrawable;

class ShowPhotoTask implements Runnable {
    final PersonDetailsFragment fragment;
    final BitmapDrawable drawable;

    ShowPhotoTask(PersonDetailsFragment fragment, BitmapDrawable drawable) {
        this.fragment = fragment;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        fragment.imageView.setImageDrawable(drawable);
    }
}
