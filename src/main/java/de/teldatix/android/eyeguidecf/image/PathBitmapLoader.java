/*
 * Loads the image file at the path passed to execute into a drawable for a list adapter.
 * doInBackground reuses a bitmap from the app-wide cache or decodes the file. It stores newly
 * decoded bitmaps in that cache and puts a drawable into the map shared with the adapter, keyed by
 * the path. onPostExecute then asks the adapter to rebind on the main thread.
 */
package de.teldatix.android.eyeguidecf.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

import java.util.HashMap;

public class PathBitmapLoader extends AsyncTask<String, Void, Void> {
	
	private final BaseAdapter adapter;
	private final HashMap<String, BitmapDrawable> cache;
	private final Context context;

	public PathBitmapLoader(Context context, BaseAdapter adapter, HashMap<String, BitmapDrawable> cache) {
		this.context = context;
		this.adapter = adapter;
		this.cache = cache;
	}

	protected Void loadBitmap(String... params) {
		final String path = params[0];
		// An empty path, or a path already in the map, skips all work, yet the adapter is still
		// notified.
		if (!TextUtils.isEmpty(path) && !cache.containsKey(path)) {

			Bitmap bm = null;
			boolean recycle = false;
			BitmapFactory.Options opt = null;
			// first looking in the cache for the key!
			bm = EyeGuideCFApp.getInstance().getCachedBitmap(path);
			if (bm == null) {
				opt = new BitmapFactory.Options();
				opt.inInputShareable = true;
				opt.inPurgeable = true;
				opt.inDither = false;
				opt.inScaled = false;
				bm = BitmapFactory.decodeFile(path);
				// Only bitmaps decoded here are handed to the app cache below.
				recycle = true;
			}

			float dpi = EyeGuideCFApp.getInstance().getDisplayMetrics().density;
			// The bounds are in pixels: at density 2 they are 80 high and 120 wide.
			float maxHeight = 40 * dpi;
			float maxWidth = 60 * dpi;
			// A file that cannot be decoded leaves the map unchanged.
			if (bm != null) {
				int width = bm.getWidth();
				int height = bm.getHeight();
				float xscale = maxHeight / (height * 1f);
				float yscale = maxWidth / (width * 1f);
				// the scale factor is computed but fixed to 1, so the image keeps its size
				Math.min(xscale, yscale);
				final float scale = 1f;
				// if the scale is between 0.95 and 1.05, we dont really need
				// to scale the image
				if (scale < 0.95f || scale > 1.05f) {
					bm = Bitmap.createScaledBitmap(bm, (int) (width * scale), (int) (height * scale), true);
				}

				// update the cache when we have created the bitmap
				if (recycle) {
					EyeGuideCFApp.getInstance().cacheBitmap(path, bm);
				}
				BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bm);
				cache.put(path, drawable);
			}
		}
		return null;
	}

	protected void refresh(Void v) {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected Void doInBackground(String... params) {
		return loadBitmap(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		refresh(result);
	}
}
