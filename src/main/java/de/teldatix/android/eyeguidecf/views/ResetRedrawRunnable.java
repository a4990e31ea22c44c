/*
 * Posted by setRotationEnabled(false) through the view's handler; repaints the map with every tilt
 * reset.
 */
package de.teldatix.android.eyeguidecf.views;

class ResetRedrawRunnable implements Runnable {
    final TouchImageView view;

    ResetRedrawRunnable(TouchImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.invalidate();
    }
}
