/*
 * Shows image files in a Gallery. Each file is decoded at reduced size, turned by its EXIF
 * orientation and scaled so its longer side fits 200 density-independent pixels. Decoded bitmaps
 * are kept per path behind soft references, so the garbage collector may drop them, and getView
 * then decodes the file again.
 */
package de.teldatix.android.eyeguidecf.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

public class ImageGalleryAdapter extends BaseAdapter {

	private final String[] paths;
	private final LinkedHashMap bitmapCache;
	private final BitmapFactory.Options decodeOptions;

	public ImageGalleryAdapter(String[] paths) {
		this.bitmapCache = new LinkedHashMap();

		decodeOptions = new BitmapFactory.Options();

		if (paths != null) {
			this.paths = paths;
		} else {
			this.paths = new String[0];
		}

		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;

		// A sample size of 4 decodes a quarter of the width and height, so a 3200x2400 photo
		// becomes 800x600.
		decodeOptions.inSampleSize = 4;

	}

	@Override
	public int getCount() {
		return paths.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView imageView = null;

		if ((convertView == null) || (!(convertView instanceof ImageView))) {
			imageView = new ImageView(parent.getContext());
		} else {
			imageView = (ImageView) convertView;
		}

		int imageWidth;
		int imageHeight;

		// The cached bitmap is used only while its soft reference has not been cleared.
		if (bitmapCache.containsKey(paths[position])
				&& (bitmapCache.get(paths[position]) != null)
				&& (((SoftReference) bitmapCache.get(paths[position]))
						.get() != null)) {
			imageView.setImageBitmap((Bitmap) ((SoftReference) bitmapCache
					.get(paths[position])).get());

			imageWidth = ((Bitmap) ((SoftReference) bitmapCache
					.get(paths[position])).get()).getWidth();
			imageHeight = ((Bitmap) ((SoftReference) bitmapCache
					.get(paths[position])).get()).getHeight();

		} else {

			Bitmap bmp = BitmapFactory.decodeFile(paths[position],
					decodeOptions);
			bitmapCache.put(paths[position], new SoftReference(bmp));

			imageView.setImageBitmap(bmp);

			// decodeFile returns null for an unreadable file, which gets no size.
			imageWidth = bmp != null ? bmp.getWidth() : 0;
			imageHeight = bmp != null ? bmp.getHeight() : 0;

		}

		// A file with no orientation tag, or one that cannot be read, counts as upright.
		int orientation = ExifInterface.ORIENTATION_NORMAL;

		try {

			ExifInterface exif = new ExifInterface(paths[position]);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

		} catch (IOException e) {
			orientation = ExifInterface.ORIENTATION_NORMAL;
		}

		DisplayMetrics displayMetrics = EyeGuideCFApp.getInstance().getDisplayMetrics();

		// The smaller ratio makes the longer side 200 dp. With density 2 and an 800x600 bitmap
		// this gives min(400/800, 400/600) = 0.5.
		float scale1 = Math
				.min((displayMetrics.density * 200) / imageWidth,
						(displayMetrics.density * 200)
								/ imageHeight);

		imageView.setTag(paths[position]);

		imageView.setPadding(2, 0, 2, 0);

		Matrix mat = new Matrix();

		switch (orientation) {
		// A 90 degree turn about the origin moves the image left of the y axis, so it is shifted
		// right by its height to bring it back into view.
		case ExifInterface.ORIENTATION_ROTATE_90:
			mat.postRotate(90, (float) 0, (float) 0);
			mat.postTranslate((float) imageHeight, (float) 0);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			mat.postRotate(180);
			mat.postTranslate((float) imageWidth, (float) imageHeight);

			int temp = imageHeight;
			imageHeight = imageWidth;
			imageWidth = temp;
			break;
		// A 270 degree turn moves the image above the x axis, so it is shifted down by its width.
		case ExifInterface.ORIENTATION_ROTATE_270:
			mat.postRotate(270);
			mat.postTranslate((float) 0, (float) imageWidth);
			break;
		default:
			int temp2 = imageHeight;
			imageHeight = imageWidth;
			imageWidth = temp2;
			break;

		}

		// Scaling after the turn also scales the translations, which keeps the turned image
		// anchored at the view's top left corner.
		mat.postScale((float) scale1, (float) scale1);

		// Width is taken from imageHeight and height from imageWidth, which fits the 90 and 270
		// degree cases. The 180 and default cases swapped the two beforehand, so they keep the
		// bitmap's own shape.
		imageView
				.setLayoutParams(new Gallery.LayoutParams(
						Math.round(((float) imageHeight) * scale1),
						Math.round((((float) imageWidth) * scale1))));

		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setImageMatrix(mat);

		return imageView;
	}

}
