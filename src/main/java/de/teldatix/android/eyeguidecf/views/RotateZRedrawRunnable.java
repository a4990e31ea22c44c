/*
 * Posted by rotateZ after an angle change; invalidating redraws the map with the new Z rotation.
 */
package de.teldatix.android.eyeguidecf.views;

class RotateZRedrawRunnable implements Runnable {
    final TouchImageView view;

    RotateZRedrawRunnable(TouchImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.invalidate();
    }
}
