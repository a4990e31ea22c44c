/*
 * Performs one zoom-out step: the view's target zoom is multiplied by 0.625 and clamped to
 * [minScale, maxScale], and a per-step factor is handed to a ZoomAnimator on the view's handler.
 */
package de.teldatix.android.eyeguidecf.views;

class ZoomOutRunnable implements Runnable {
    final TouchImageView view;

    ZoomOutRunnable(TouchImageView imgView) {
        this.view = imgView;
    }

    @Override
    public void run() {
        float targetZoom = view.zoom;
        // 0.625 is 1/1.6, so one zoom-out undoes one unclamped zoom-in.
        float deltaScale = 0.625f;
        targetZoom = view.zoom * deltaScale;
        if (targetZoom > view.maxScale) {
            targetZoom = view.maxScale;
            deltaScale = targetZoom / view.zoom;
        } else if (targetZoom < view.minScale) {
            targetZoom = view.minScale;
            deltaScale = targetZoom / view.zoom;
        }
        if ((Math.abs(view.zoom - targetZoom) < 0.01f)) {
            return;
        }
        view.zoom = targetZoom;
        // Takes deltaScale to the power 20/500, so 25 applications give deltaScale back: zoom 1.2
        // with min 1 clamps to 1, a delta of about 0.833.
        deltaScale = (float) Math.pow(deltaScale, ((float) 20 / (float) 500));
        ZoomAnimator animator = new ZoomAnimator(view, view.handler, deltaScale, (int) ((float) 500 / (float) 20), 0f, 0f);
        animator.execute((Void) null);
    }
}
