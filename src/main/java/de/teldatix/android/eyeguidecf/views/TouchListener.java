/*
 * Handles each touch on the hall plan in order: the zoom buttons may consume the event, otherwise
 * the scale and gesture detectors see it, and then a drag is tracked through the view's mode,
 * lastTouch and baseMatrix. The matrix is applied and the view redrawn after every event that
 * reaches the end.
 */
package de.teldatix.android.eyeguidecf.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the hall plan: the zoom buttons first, then pinch and tap gestures, and a one-finger
 * drag that pans the plan.
 */
class TouchListener implements View.OnTouchListener {

    final TouchImageView view;

    TouchListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // An event the zoom buttons take reaches neither detector nor the drag code.
        if (view.zoomButtons != null && view.zoomButtons.onTouchEvent(event)) {
            view.invalidate();
            return true;
        }
        view.scaleDetector.onTouchEvent(event);
        view.gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.lastTouch.set(event.getX(), event.getY());
                view.startTouch.set(view.lastTouch);
                view.mode = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (view.mode == 1) {
                    synchronized (view.baseMatrix) {
                        // Pans by the movement since the previous event: from (100, 200) to (130,
                        // 190) translates by (30, -10).
                        view.baseMatrix.postTranslate(event.getX() - view.lastTouch.x, event.getY() - view.lastTouch.y);
                    }
                    // fixTranslation runs after each shift and before lastTouch moves on, so the
                    // next delta starts from the new finger position.
                    view.fixTranslation();
                    view.lastTouch.set(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                view.mode = 0;
                break;
        }
        view.setImageMatrix(view.baseMatrix);
        view.invalidate();
        // Returning true keeps the move and up events of this gesture coming to this listener.
        return true;
    }
}
