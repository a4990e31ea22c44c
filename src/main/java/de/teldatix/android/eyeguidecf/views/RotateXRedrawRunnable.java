/*
 * Posted by rotateX after a tilt change; invalidating redraws the map with the new X tilt.
 */
package de.teldatix.android.eyeguidecf.views;

class RotateXRedrawRunnable implements Runnable {
    final TouchImageView view;

    RotateXRedrawRunnable(TouchImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.invalidate();
    }
}
