/*
 * Applies pinch gestures to the shared TouchImageView state. Each scale event multiplies the
 * view's current scale and clamps it to the view's min and max. It post-scales the base matrix by
 * the factor actually applied, then lets the view correct its translation.
 */
package de.teldatix.android.eyeguidecf.views;

import android.view.ScaleGestureDetector;

class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final TouchImageView view;

    ScaleGestureListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector sgd) {
        float origScale = view.currentScale;

        float dscale = sgd.getScaleFactor();

        // For example, with scale 2, max 3 and a factor of 2, the product 4 is clamped to 3.
        // dscale becomes 3/2 = 1.5, so the matrix grows only by what is left.
        view.currentScale *= dscale;

        if (view.currentScale > view.maxScale) {
            view.currentScale = view.maxScale;
            dscale = view.maxScale / origScale;
        } else if (view.currentScale < view.minScale) {
            view.currentScale = view.minScale;
            dscale = view.minScale / origScale;
        }

        view.zoom = view.currentScale;

        // While the image still fits the view in either direction, zooming pivots on the view
        // centre. Once it overflows both, it pivots on the fingers' focus point.
        if (view.imageDisplayWidth * view.currentScale <= view.viewWidth || view.imageDisplayHeight * view.currentScale <= view.viewHeight) {
            view.baseMatrix.postScale(dscale, dscale, view.viewWidth / 2, view.viewHeight / 2);
        } else {
            view.baseMatrix.postScale(dscale, dscale, sgd.getFocusX(), sgd.getFocusY());
        }
        view.fixTranslation();

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Every pinch start sets the view's mode to 2. Returning true lets the detector go on
        // delivering scale events.
        view.mode = 2;
        return true;
    }
}
