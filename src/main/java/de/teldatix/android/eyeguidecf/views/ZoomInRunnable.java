/*
 * Performs one zoom-in step: the view's target zoom is multiplied by 1.6 and clamped to [minScale,
 * maxScale], and a per-step factor is handed to a ZoomAnimator on the view's handler.
 */
package de.teldatix.android.eyeguidecf.views;

class ZoomInRunnable implements Runnable {
    final TouchImageView view;

    ZoomInRunnable(TouchImageView imgView) {
        this.view = imgView;
    }

    @Override
    public void run() {
        float targetZoom = view.zoom;
        float deltaScale = 1.6f;
        targetZoom = view.zoom * deltaScale;
        if (targetZoom > view.maxScale) {
            targetZoom = view.maxScale;
            deltaScale = targetZoom / view.zoom;
        } else if (targetZoom < view.minScale) {
            targetZoom = view.minScale;
            deltaScale = targetZoom / view.zoom;
        }
        // Skips when the clamped target is within 0.01 of the current zoom, for example when the
        // zoom is already at maxScale.
        if ((Math.abs(view.zoom - targetZoom) < 0.01f)) {
            return;
        }
        view.zoom = targetZoom;
        // Takes deltaScale to the power 20/500, so 25 applications give deltaScale back: zoom 2
        // with max 3 gives delta 1.5, about 1.0164 per step.
        deltaScale = (float) Math.pow(deltaScale, ((float) 20 / (float) 500));
        ZoomAnimator animator = new ZoomAnimator(view, view.handler, deltaScale, (int) ((float) 500 / (float) 20), 0f, 0f);
        animator.execute((Void) null);
    }
}
