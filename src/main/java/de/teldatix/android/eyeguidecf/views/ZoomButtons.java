/*
 * Draws two zoom buttons near the bottom right of a view and fades them in and out. The int state
 * runs 0 invisible, 1 appearing, 2 shown, 3 disappearing. ZoomFadeHandler advances the fade on
 * messages with code 0, and this class keeps at most one such message pending. Touches start a
 * fade-in, and a press on a button holds it visible and fires reload or clear on the
 * StateListener. Releasing starts the 3 s countdown to fade-out.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;

import de.teldatix.android.eyeguidecf.bau2015.R;

public class ZoomButtons {
    StateListener callback;

    int state;
    /**
     * The opacity ranges from 0 to 1 and is scaled to 0..255 when drawing.
     */
    float alpha;
    private int height;
    private int width;
    private Bitmap zoomUpNormal;
    private Bitmap zoomUpDisabled;
    private Rect zoomUpBounds;
    private Bitmap zoomDownNormal;
    private Bitmap zoomDownDisabled;
    private Rect zoomDownBounds;
    private Handler handler = new ZoomFadeHandler(this);
    private Context context;

    public ZoomButtons(StateListener callback, Context mContext, int pHeight, int pWidth) {
        context = mContext;
        height = pHeight;
        width = pWidth;
        state = 0;
        this.callback = callback;
        alpha = 0f;
        zoomUpNormal = BitmapFactory.decodeResource(context.getResources(), R.drawable.zoom_up_normal);
        zoomUpDisabled = BitmapFactory.decodeResource(context.getResources(), R.drawable.zoom_up_disabled);
        zoomUpBounds = new Rect();
        // The up button sits 10 px from the right edge at three quarters of the height. With width
        // 480, height 800 and a 60 x 40 bitmap, this gives (410,600,470,640).
        zoomUpBounds.set((int) (width - 10 - zoomUpNormal.getWidth()), (int) (height * 0.75f), (int) (width - 10), (int) (height * 0.75f) + zoomUpNormal.getHeight());
        zoomDownNormal = BitmapFactory.decodeResource(context.getResources(), R.drawable.zoom_down_normal);
        zoomDownDisabled = BitmapFactory.decodeResource(context.getResources(), R.drawable.zoom_down_disabled);
        zoomDownBounds = new Rect();
        // The down button sits left of the up button, 5 px apart. With the same numbers this gives
        // (345,600,405,640). Its bottom uses the up bitmap's height, so both share one row.
        zoomDownBounds.set((int) (width - 10 - zoomDownNormal.getWidth() * 2 - 5), (int) (height * 0.75f), (int) (width - 10 - zoomDownNormal.getWidth() - 5), (int) (height * 0.75f) + zoomUpNormal.getHeight());
    }

    void setState(int state) {
        // Values outside 0..3 are ignored and leave the current state unchanged.
        if (state < 0 || state > 3) return;
        this.state = state;
        switch (this.state) {
            case 1: //appearing
                alpha = 0f;
                scheduleStep(0);
                break;
            case 2:
                handler.removeMessages(0);
                break;
            case 3: //disappearing
                alpha = 1f;
                // The fade-out waits 3000 ms after release before its first step, and any touch in
                // between cancels it through state 2.
                scheduleStep(3000);
                break;
            case 0: //invisible
                handler.removeMessages(0);
                break;
            default:
                break;
        }
    }

    void scheduleStep(long delay) {
        // Removing first keeps a single pending step, so rescheduling replaces a pending step
        // instead of running two fades in parallel.
        handler.removeMessages(0);
        handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
    }

    private boolean isInZoomArea(float x, float y) {
        // The area spans from the down button's left edge to the up button's right edge, including
        // the 5 px gap. A press in the gap is therefore consumed without firing either action.
        return x >= zoomDownBounds.left && x <= zoomUpBounds.right &&
                y >= zoomUpBounds.top && y <= zoomUpBounds.bottom;
    }

    public void draw(Canvas canvas) {
        // In state 0 nothing is drawn, whatever alpha holds.
        if (state == 0) return;

        Paint alphaPaint = new Paint();
        alphaPaint.setAlpha((int) (alpha * 255));

        // The up button draws in its normal look when the callback reports ready, and the down
        // button when it reports loading. Otherwise each draws its disabled bitmap.
        if (callback.isReady()) {
            canvas.drawBitmap(zoomUpNormal, null, zoomUpBounds, alphaPaint);
        } else {
            canvas.drawBitmap(zoomUpDisabled, null, zoomUpBounds, alphaPaint);
        }

        if (callback.isLoading()) {
            canvas.drawBitmap(zoomDownNormal, null, zoomDownBounds, alphaPaint);
        } else {
            canvas.drawBitmap(zoomDownDisabled, null, zoomDownBounds, alphaPaint);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press on the buttons stops any fade and returns true, so the caller can treat
                // the touch as handled.
                if (state != 0 && isInZoomArea(event.getX(), event.getY())) {
                    setState(2);

                    if (zoomUpBounds.contains((int) event.getX(), (int) event.getY())) {
                        callback.reload();
                    }

                    if (zoomDownBounds.contains((int) event.getX(), (int) event.getY())) {
                        callback.clear();
                    }

                    return true;
                }

                // A press elsewhere starts a fade-in from invisible, or stops a pending fade-out.
                // It still returns false, so the touch reaches other handling.
                if (state == 0) setState(1);
                if (state == 3) setState(2);
                break;
            case MotionEvent.ACTION_UP:
                // Releasing while shown starts the delayed fade-out.
                if (state == 2)
                    setState(3);
                break;
        }
        return false;
    }
}
