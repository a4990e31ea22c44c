/*
 * Loads the image named by the view's source, crops and scales it to the view's current width and
 * height, and hands the result to that view. It reads source, size, fit mode and alignments from
 * the BackloadImageView it was built with, and writes bitmap, tag and dirty back into it. A file
 * made for the view width is tried first, then any existing file for the source. The app-wide
 * bitmap cache is checked before decoding from disk. The finished bitmap is cached under a key of
 * file name and view size, so a later run at the same size skips decoding.
 */
package de.teldatix.android.eyeguidecf.views;

import android.graphics.Bitmap;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.util.AppUtils;

import org.apache.commons.lang3.StringUtils;

import java.io.File;

class BackgroundLoader implements Runnable {
    /**
     * View that supplies every input and receives the bitmap, the cache tag and the dirty flag.
     */
    final BackloadImageView view;

    BackgroundLoader(BackloadImageView backloadImageView) {
        view = backloadImageView;
    }

    /**
     * Returns before the cache lookup leave the view untouched. Returns after it leave view.bitmap
     * as the lookup or decode left it, and nothing is displayed.
     */
    public void run() {
        if (BackloadImageView.debug) {
            AppLogger.logInfo("backloader " + (System.currentTimeMillis()
                    - view.lastStartMillis));
        }
        if (StringUtils.isEmpty(view.source))
        {
            if (BackloadImageView.debug)
            {
                AppLogger.logInfo(this.getClass().getSimpleName() + " setBackground imagePath empty");
            }
            return;
        }
        // A width or height under 1 would give a zero scale factor below, so nothing is loaded
        // until both are positive.
        if (view.height < 1 || view.width < 1)
            return;
        final File bgFile = AppUtils.getImageFile(view.source,
                view.width);
        // findExistingFile is the fallback when getImageFile finds no file for this width; if both
        // give null the run ends.
        File file = bgFile != null ? bgFile : AppUtils.findExistingFile(view.source);
        if (BackloadImageView.debug) {
            AppLogger.logInfo("get bgfile " + (System.currentTimeMillis() - view.lastStartMillis));
        }
        if (file == null) {
            if (BackloadImageView.debug)
                AppLogger.logInfo("bgFile null, return");
            return;
        }

        // The key includes the view size, so one file shown at two sizes gets two cache entries,
        // for example "a.png_480_320" and "a.png_240_160".
        view.tag = file.getName() + "_" + view.width + "_" + view.height;
        view.bitmap = EyeGuideCFApp.getInstance().getCachedBitmap(view.tag);

        if (BackloadImageView.debug) {
            AppLogger.logInfo("get bitmap from cache " + (System.currentTimeMillis() - view.lastStartMillis));
        }
        if (view.bitmap == null) {
            view.bitmap = AppUtils.loadCachedBitmap(file, null);

            if (BackloadImageView.debug) {
                AppLogger.logInfo("get new bitmap " + (System.currentTimeMillis() - view.lastStartMillis));
            }
        } else {
            if (BackloadImageView.debug)
                AppLogger.logInfo(this.getClass().getSimpleName() + " get bitmap cached");
        }
        if (view.bitmap == null) {
            if (BackloadImageView.debug)
                AppLogger.logInfo(this.getClass().getSimpleName() + " setBackground failed: bitmap null");
            return;
        }
        final int viewWidth = view.width;
        final int viewHeight = view.height;

        if (BackloadImageView.debug)
            AppLogger.logInfo("viewWidth " + viewWidth + " viewHeight " + viewHeight);
        float scale = 1f;
        // The factors are view size over bitmap size per axis. A 480x320 view and a 960x480 bitmap
        // give scaleWidth 0.5 and scaleHeight about 0.667.
        final float scaleWidth = (float) viewWidth
                / view.bitmap.getWidth();
        final float scaleHeight = (float) viewHeight
                / view.bitmap.getHeight();
        // min keeps the whole image inside the view, max fills the view and leaves overflow on one
        // axis to crop, and FIT_X/FIT_Y match one side only. In the 480x320 example, FIT_XY and
        // FIT_COMPLETE get 0.5 and CROP_AUTO gets about 0.667.
        switch (view.fitMode) {
            case FIT_COMPLETE:
            case FIT_XY:
                scale = Math.min(scaleWidth, scaleHeight);
                break;
            case CROP_AUTO:
                scale = Math.max(scaleWidth, scaleHeight);
                break;
            case FIT_X:
                scale = scaleWidth;
                break;
            case FIT_Y:
                scale = scaleHeight;
                break;
        }
        // CROP_AUTO is resolved to FIT_X or FIT_Y by whichever factor won, so the crop-and-scale
        // switch below handles it; the view keeps CROP_AUTO for later runs.
        FitMode fitMode = view.fitMode;
        // The height check runs first, so when both factors are equal CROP_AUTO becomes FIT_Y and
        // the second check no longer matches.
        if (fitMode == FitMode.CROP_AUTO && scale == scaleHeight)
            fitMode = FitMode.FIT_Y;
        if (fitMode == FitMode.CROP_AUTO && scale == scaleWidth)
            fitMode = FitMode.FIT_X;
        if (BackloadImageView.debug)
            AppLogger.logInfo("scale width " + scaleWidth + " scale height " + scaleHeight);

        // Each difference is how many bitmap pixels fall outside the view at this scale. With
        // scale 0.667 the height diff is 480 - round(320 / 0.667) = 0, and the width diff is 960 -
        // round(480 / 0.667) = 240.
        final int bitmapDiffHeight = view.bitmap.getHeight() - Math.round(viewHeight / scale);
        final int bitmapDiffWidth = view.bitmap.getWidth() - Math.round(viewWidth / scale);
        if (BackloadImageView.debug)
            AppLogger.logInfo("diff width " + bitmapDiffWidth + " diff height " + bitmapDiffHeight);

        // a negative difference means there is nothing to crop
        final int cropHeight = Math.max(0, bitmapDiffHeight);
        final int cropWidth = Math.max(0, bitmapDiffWidth);

        try {

            if (BackloadImageView.debug)
                AppLogger.logInfo("crop and scale bitmap " + (System.currentTimeMillis() - view.lastStartMillis));

            float offsetXF = 0f;
            float offsetYF = 0f;

            // Alignment sets how much of the cropped excess lies before the kept region: 0 for
            // start, half for center, all for end. With 240 cropped columns and CENTER_X, offsetX
            // is 120, so 120 columns are trimmed from each side.
            switch (view.horizontalAlign) {
                case START_X:
                    offsetXF = 0f;
                    break;
                case CENTER_X:
                    offsetXF = 0.5f;
                    break;
                case END_X:
                    offsetXF = 1f;
                    break;
            }
            switch (view.verticalAlign) {
                case START_Y:
                    offsetYF = 0f;
                    break;
                case CENTER_Y:
                    offsetYF = 0.5f;
                    break;
                case END_Y:
                    offsetYF = 1f;
                    break;
            }

            int offsetX = Math.round(cropWidth * offsetXF);
            final int offsetY = Math.round(cropHeight * offsetYF);


            if (BackloadImageView.debug)
                AppLogger.logInfo("offsetX " + offsetX + " offsetY " + offsetY);

            AppLogger.logInfo("bitmap width " + view.bitmap.getWidth() + " bitmap height " + view.bitmap.getHeight());

            // FIT_X and FIT_Y crop first, then scale so the fitted side equals the view exactly
            // and the other side is multiplied by scale. FIT_XY stretches to the exact view size
            // and ignores scale. FIT_COMPLETE scales both sides by the min factor without
            // cropping.
            switch (fitMode) {
                case FIT_X:
                    view.bitmap = Bitmap.createBitmap(view.bitmap, offsetX, offsetY, view.bitmap.getWidth() - cropWidth, view.bitmap.getHeight() - cropHeight);
                    AppLogger.logInfo("bitmap width " + view.bitmap.getWidth() + " bitmap height " + view.bitmap.getHeight());
                    view.bitmap = Bitmap.createScaledBitmap(view.bitmap, viewWidth, Math.round(view.bitmap.getHeight() * scale), true);
                    break;
                case FIT_Y:
                    // In the CROP_AUTO example this branch runs. The 960x480 bitmap is cut to
                    // 720x480 starting at offsetX, then scaled to round(720 * 0.667) = 480 by 320.
                    view.bitmap = Bitmap.createBitmap(view.bitmap, offsetX, offsetY, view.bitmap.getWidth() - cropWidth, view.bitmap.getHeight() - cropHeight);
                    AppLogger.logInfo("bitmap width " + view.bitmap.getWidth() + " bitmap height " + view.bitmap.getHeight());
                    view.bitmap = Bitmap.createScaledBitmap(view.bitmap, Math.round(view.bitmap.getWidth() * scale), viewHeight, true);
                    break;
                case FIT_XY:
                    view.bitmap = Bitmap.createScaledBitmap(view.bitmap, viewWidth, viewHeight, true);
                    break;
                case FIT_COMPLETE:
                    view.bitmap = Bitmap.createScaledBitmap(view.bitmap, Math.round(view.bitmap.getWidth() * scale), Math.round(view.bitmap.getHeight() * scale), true);
                    break;
            }
            AppLogger.logInfo("bitmap width " + view.bitmap.getWidth() + " bitmap height " + view.bitmap.getHeight());
        } catch (OutOfMemoryError e) {
            if (BackloadImageView.debug)
                AppLogger.logWarning(this.getClass().getSimpleName() + " OUT OF MEMORY ERROR");
            // Clearing the bitmap after running out of memory means nothing is displayed or cached
            // below.
            view.bitmap = null;
        } catch (Exception e) {
            if (BackloadImageView.debug)
                AppLogger.logException(e);
        }

        // The processed bitmap goes both to the view and to the app cache under tag, so a later
        // run with the same file and size finds it. dirty is set only here, after a successful
        // set.
        if (view.bitmap != null) {
            view.setImageBitmap(view.bitmap);
            EyeGuideCFApp.getInstance().cacheBitmap(view.tag, view.bitmap);
            if (BackloadImageView.debug)
                AppLogger.logInfo("set Background end " + (System.currentTimeMillis() - view.lastStartMillis));
            view.dirty = true;
        }

    }
}
