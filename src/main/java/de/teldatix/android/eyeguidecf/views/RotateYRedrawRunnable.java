/*
 * Posted by rotateY after a tilt change; invalidating redraws the map with the new Y tilt.
 */
package de.teldatix.android.eyeguidecf.views;

class RotateYRedrawRunnable implements Runnable {
    final TouchImageView view;

    RotateYRedrawRunnable(TouchImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.invalidate();
    }
}
