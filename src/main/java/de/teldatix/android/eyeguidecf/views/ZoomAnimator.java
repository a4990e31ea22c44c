/*
 * Drives a double-tap zoom as a series of ZoomStep runnables posted to a handler at roughly 20 ms
 * intervals. The posting loop runs on a background thread, and each step runs later on the
 * handler's thread. Each step applies the same scale factor and a share of the pan offset.
 */
package de.teldatix.android.eyeguidecf.views;

import android.os.AsyncTask;
import android.os.Handler;

class ZoomAnimator extends AsyncTask<Void, Void, Void> {
    final TouchImageView view;
    float targetX;
    float targetY;
    Handler handler;
    float scaleStep;
    int steps;

    public ZoomAnimator(TouchImageView view, Handler handler, float scaleStep, int steps, float targetX, float targetY) {
        super();
        this.view = view;
        this.scaleStep = scaleStep;
        this.steps = steps;
        this.handler = handler;
        this.targetX = targetX;
        this.targetY = targetY;
    }

    protected Void doInBackground(Void... args) {
        // The total pan offset is split evenly so that each step moves by one share. With 25 steps
        // and a target of 100, each step carries 4.
        targetX = targetX / steps;
        targetY = targetY / steps;

        // The steps run later on the handler's thread, so this lock only keeps animators from
        // posting their steps at the same time.
        synchronized (view.enabled) {
            for (int i = 0; i < steps; i++) {
                handler.post(new ZoomStep(this));

                try {
                    // Failures of the sleep are swallowed, so an interrupted sleep only shortens
                    // the gap before the next post.
                    Thread.sleep(20);
                } catch (Exception e) {

                }
            }
        }

        return null;
    }


}
