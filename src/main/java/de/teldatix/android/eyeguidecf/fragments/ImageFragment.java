/*
 * Shows one image that fills the fragment's view, cropped around its centre. ImageLayoutListener,
 * registered in onActivityCreated, stores the view size and calls updateImage. updateImage
 * resolves an image file for the screen width, loads it, scales it to cover the view and centres
 * it with an image matrix. When imagePath is empty the configured default path is used, and
 * onDestroy drops both bitmap references.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import org.apache.commons.lang3.StringUtils;
import de.teldatix.android.eyeguidecf.AppConfig;
import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.util.AppUtils;

import java.io.File;

public class ImageFragment extends BaseFragment {
    private static boolean firstLoad = true;
    /**
     * Both stay -1 until the first layout pass with a positive width; updateImage depends on them
     * being set by then.
     */
    int viewWidth = -1;
    int viewHeight = -1;
    private Bitmap scaledBitmap;
    private String imagePath;
    private Bitmap sourceBitmap;

    final void updateImage() {
        ImageView imageView = (ImageView) getView().findViewById(R.id.fragment_image_imageview);
        imageView.setBackgroundColor(Color.WHITE);
        String path = StringUtils.isEmpty(imagePath) ? AppConfig.defaultImagePath : imagePath;
        if (!StringUtils.isEmpty(path)) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // First tries a file sized for the screen width, then any existing file at the path.
            File file = AppUtils.getImageFile(path, displayMetrics.widthPixels);
            if (file == null) {
                file = AppUtils.findExistingFile(path);
            }
            // fall back to a PNG variant when no JPG is available
            if (file == null) {
                path = path.replace(".jpg", ".png");
            }
            // This second lookup runs whether or not the first one found a file. With an unchanged
            // path it repeats the same search, and its result is the one that gets loaded.
            file = AppUtils.getImageFile(path, displayMetrics.widthPixels);
            if (file == null) {
                file = AppUtils.findExistingFile(path);
            }
            sourceBitmap = AppUtils.loadCachedBitmap(file, null);
            if (sourceBitmap == null) {
                AppLogger.logInfo(getClass().getName() + " setBackground failed: bitmap null");
            }
            else {
                // Taking the larger ratio makes the image cover the view. For example, a 1000x1000
                // bitmap in a 1080x1920 view gives ratios 1.08 and 1.92, so it is scaled to
                // 1920x1920.
                float scaleFactor = Math.max((float) viewWidth / sourceBitmap.getWidth(), (float) viewHeight / sourceBitmap.getHeight());
                int scaledWidth = (int) (sourceBitmap.getWidth() * scaleFactor);
                int scaledHeight = (int) (sourceBitmap.getHeight() * scaleFactor);
                scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, scaledWidth, scaledHeight, true);
                Matrix matrix = new Matrix();
                // Half the overflow on each axis is shifted off-screen. In that example x moves by
                // -(1920-1080)/2 = -420 and y by 0, which centres the crop.
                matrix.postTranslate(0, -(scaledHeight - viewHeight) * 0.5f);
                matrix.postTranslate(-(scaledWidth - viewWidth) * 0.5f, 0);
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                imageView.setImageBitmap(scaledBitmap);
                imageView.setImageMatrix(matrix);
            }
        }
    }

    @Override
    protected boolean showsLoadingDialog() {
        return false;
    }

    @Override
    protected boolean needsPreload() {
        return false;
    }

    @Override
    protected View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewTreeObserver observer = getView().getViewTreeObserver();
        // Nothing here removes the listener, so every later layout pass checks the view for a size
        // change.
        observer.addOnGlobalLayoutListener(new ImageLayoutListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing these references releases the fragment's hold on both bitmaps.
        scaledBitmap = null;
        sourceBitmap = null;
    }

}
