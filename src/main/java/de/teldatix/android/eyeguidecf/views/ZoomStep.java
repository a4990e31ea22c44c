/*
 * Performs one frame of a double-tap zoom on the view's shared matrix. While the image overflows
 * the view in either direction, it pans by the animator's per-step offset scaled by the current
 * matrix scale. It then scales around the view centre, corrects the translation, and applies the
 * matrix and redraws. Holding the matrix's lock keeps other code that locks it from changing it
 * mid-frame.
 */
package de.teldatix.android.eyeguidecf.views;

import android.graphics.Matrix;

class ZoomStep implements Runnable {
    final ZoomAnimator animator;

    ZoomStep(ZoomAnimator animator) {
        this.animator = animator;
    }

    @Override
    public void run() {
        synchronized (animator.view.baseMatrix) {
            animator.view.baseMatrix.getValues(animator.view.matrixValues);

            float scale = animator.view.matrixValues[Matrix.MSCALE_X];
            float translateX = animator.view.matrixValues[Matrix.MTRANS_X];
            float translateY = animator.view.matrixValues[Matrix.MTRANS_Y];

            // Panning is skipped only while the image fits the view in both directions. A fitting
            // image stays centred by scaling about the centre alone.
            if (!(animator.view.imageDisplayWidth * animator.view.currentScale <= animator.view.viewWidth)
                    || !(animator.view.imageDisplayHeight * animator.view.currentScale <= animator.view.viewHeight)) {
                animator.view.baseMatrix.postTranslate(-1 * animator.targetX * scale, -1 * animator.targetY * scale);
            }

            // currentScale is updated alongside the matrix so that pinch clamping and the fit
            // checks see the animated zoom.
            animator.view.currentScale *= animator.scaleStep;

            animator.view.baseMatrix.postScale(animator.scaleStep, animator.scaleStep, animator.view.viewWidth * .5f, animator.view.viewHeight * .5f);

            animator.view.fixTranslation();

            animator.view.setImageMatrix(animator.view.baseMatrix);
            animator.view.invalidate();
        }
    }
}
