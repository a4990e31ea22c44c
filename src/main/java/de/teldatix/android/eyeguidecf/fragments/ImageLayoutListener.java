/*
 * Feeds the image fragment its laid-out size. On each global layout pass it reads the view's width
 * and height, and only when the width is positive and either value has changed does it store them
 * and rebuild the image.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.view.ViewTreeObserver;

class ImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final private ImageFragment imageFragment;

    ImageLayoutListener(ImageFragment imageFragment) {
        this.imageFragment = imageFragment;
    }

    @Override
    public void onGlobalLayout() {
        if (imageFragment.getView() != null) {
            int w = imageFragment.getView().getWidth();
            int h = imageFragment.getView().getHeight();
            if (w > 0 && (imageFragment.viewWidth != w || imageFragment.viewHeight != h)) {
                imageFragment.viewWidth = w;
                imageFragment.viewHeight = h;
                imageFragment.updateImage();
            }
        }
    }
}
