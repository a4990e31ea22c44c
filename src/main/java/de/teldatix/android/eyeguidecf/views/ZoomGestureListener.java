/*
 * Handles taps on the TouchImageView. A double tap zooms by a factor of 1.6 toward or away from
 * the tap through a ZoomAnimator, turning direction when the view reports it cannot go further. A
 * confirmed single tap maps the touch back into marker coordinates and selects the first marker
 * whose polygons contain it.
 */
package de.teldatix.android.eyeguidecf.views;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;

import de.teldatix.android.eyeguidecf.util.GeometryUtils;

import java.util.List;

class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
    final TouchImageView view;

    ZoomGestureListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        float targetScale;

        // active means zooming in, so each double tap multiplies the zoom by 1.6 or by 1/1.6 =
        // 0.625.
        if (view.active) {
            targetScale = 1.6f;
        } else {
            targetScale = 1f / 1.6f;
        }

        float beforeScale = view.zoom;
        float origScale = view.zoom;

        // reverse the zoom direction once the limit in the current direction is reached
        if (!view.isReady() && view.active) {
            view.active = false;
            return onDoubleTap(e);
        }

        if (!view.isLoading() && !view.active) {
            view.active = true;
            return onDoubleTap(e);
        }

        float targetZoom = beforeScale * targetScale;

        // Clamping also shrinks the factor. With zoom 2.5, max 3 and factor 1.6, the target 4
        // becomes 3 and the factor becomes 1.2.
        if (targetZoom > view.maxScale) {
            targetZoom = view.maxScale;
            targetScale = view.maxScale / origScale;
        } else if (targetZoom < view.minScale) {
            targetZoom = view.minScale;
            targetScale = view.minScale / origScale;
        }

        // If the clamped target is already reached, no animation starts and the tap is reported as
        // unhandled.
        if (Math.abs(view.zoom - targetZoom) < 0.01f) {
            return false;
        }

        view.zoom = targetZoom;

        view.baseMatrix.getValues(view.matrixValues);
        float curScale = view.matrixValues[Matrix.MSCALE_X];

        // The offset of the tap from the view centre is divided by the current scale, giving a pan
        // in image units that ZoomStep multiplies back by the scale at each step.
        float targetX = (e.getX() - view.viewWidth * .5f) / curScale;
        float targetY = (e.getY() - view.viewHeight * .5f) / curScale;

        int steps = 20;
        int time = 500;
        // 500/20 = 25 steps each scale by targetScale^(20/500). For 1.6 that is 1.6^0.04 ≈ 1.019,
        // and 25 such steps multiply to exactly 1.6.
        float stepScale = (float) Math.pow(targetScale, steps / (float) time);

        new ZoomAnimator(view, view.handler, stepScale, time / steps, targetX, targetY).execute((Void) null);

        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        float[] coords = new float[]{e.getX(), e.getY()};

        float f = 1.0f;

        // When the bitmap was downsampled, the matrix scale is divided by the sample size, so taps
        // map into the full-size coordinates used by the paths.
        if (view.sampleSize > 1) {
            f = 1f / (float) view.sampleSize;
        }

        view.baseMatrix.getValues(view.matrixValues);
        float translX = view.matrixValues[Matrix.MTRANS_X];
        float translY = view.matrixValues[Matrix.MTRANS_Y];
        float scale = view.matrixValues[Matrix.MSCALE_X];

        scale = f * scale;

        // This rebuilds the path-to-screen transform as scale, then translation, then the view's
        // rotation. Its inverse carries the tap into path coordinates.
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        m.postTranslate(translX, translY);
        m.postConcat(view.rotationMatrix);

        Matrix m1 = new Matrix();
        m.invert(m1);

        m1.mapPoints(coords);

        // The cheap hit polygon is tested before the closed outline. The loop stops at the first
        // path that passes both, so earlier paths win where markers overlap.
        for (MarkerPath path : (List<MarkerPath>) view.mapPaths) {
            if (GeometryUtils.isPointInPolygon(path.getHitPoints(), coords)) {
                if (GeometryUtils.isPointInPolygon(path.getClosedPoints(), path.getClosedPoints().length, coords)) {
                    view.handleSelection(path.getName(), path.getLabel());
                    break;
                }
            }
        }

        return true;
    }
}
