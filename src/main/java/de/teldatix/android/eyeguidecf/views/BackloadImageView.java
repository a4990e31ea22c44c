/*
 * An ImageView that loads its content in the background through a single loader runnable. The
 * runnable is posted to a Handler bound to the thread that built the view. startBackload posts it
 * and cancelBackload drops it if it has not run yet. A real size change stores the new width and
 * height and replaces any pending post with a fresh one.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import de.teldatix.android.eyeguidecf.AppLogger;

/**
 * Holds an Bitmap together with various non trivial properties to allow a dynamic use for efficient Android canvas.
 */
public class BackloadImageView extends ImageView {
    static boolean debug = false;

    String source;

    FitMode fitMode = FitMode.FIT_X;

    HorizontalAlignment horizontalAlign = HorizontalAlignment.CENTER_X;

    VerticalAlignment verticalAlign = VerticalAlignment.END_Y;

    Bitmap bitmap;

    boolean dirty;

    long lastStartMillis;

    String tag;

    int width;

    int height;

    private Handler handler;

    /**
     * One runnable instance is shared by every post and removal, so removeCallbacks can find and
     * drop posts made earlier.
     */
    private final Runnable backloadRunnable = new BackgroundLoader(this);

    public BackloadImageView(Context context, String source) {
        super(context);

        this.source = source;

        handler = new Handler();

        if (debug) {
            AppLogger.logInfo("EyeImageView constructor");
        }
    }

    public void startBackload() {
        if (debug) {
            AppLogger.logInfo("start backloader " + (System.currentTimeMillis() - lastStartMillis));
        }

        // The stored time lets the debug logs report how long passed since the previous start.
        lastStartMillis = System.currentTimeMillis();

        handler.post(backloadRunnable);
    }

    public void cancelBackload() {
        if (debug) {
            AppLogger.logInfo("cancel backloader " + (System.currentTimeMillis() - lastStartMillis));
        }

        handler.removeCallbacks(backloadRunnable);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        // Layout may report the same size again, and that must not trigger another load. A zero or
        // oversized dimension, for example 0 x 480 or 12000 x 800, is ignored and keeps the old
        // size.
        if (this.width != newWidth || this.height != newHeight) {
            if (newWidth != 0 && newHeight != 0 && newHeight <= 10000 && newWidth <= 10000) {
                dirty = false;

                this.height = newHeight;
                this.width = newWidth;

                // Removing before posting leaves at most one pending load after a burst of size
                // changes.
                handler.removeCallbacks(backloadRunnable);
                handler.post(backloadRunnable);
            }
        }
    }

}
