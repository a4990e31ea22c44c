package de.teldatix.android.eyeguidecf.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

import java.util.HashMap;

/**
 * Decodes a drawable resource in the background and stores it in the shared map under the resource
 * id as a string, e.g. key "2130837504".
 */
public class ResourceBitmapLoader extends AsyncTask<Integer, Void, Void> {
	private final BaseAdapter adapter;
	private final HashMap<String, BitmapDrawable> cache;
	private final Context context;

	public ResourceBitmapLoader(Context context, BaseAdapter adapter, HashMap<String, BitmapDrawable> cache) {
		this.context = context;
		this.adapter = adapter;
		this.cache = cache;
	}

	protected Void loadBitmap(Integer... params) {
		int resId = params[0];
		// Ids 0 and -1 are treated as "no image" and skipped, as are ids already in the map.
		if (resId != 0 && resId != -1 && !cache.containsKey(Integer.toString(resId))) {

			Bitmap bm = null;
			boolean recycle = false;
			BitmapFactory.Options opt = null;
			// first looking in the cache for the key
			bm = EyeGuideCFApp.getInstance().getCachedBitmap(Integer.toString(resId));
			if (bm == null) {
				opt = new BitmapFactory.Options();
				opt.inInputShareable = true;
				opt.inPurgeable = true;
				opt.inDither = false;
				opt.inScaled = false;
				bm = BitmapFactory.decodeResource(context.getResources(), resId, opt);
				recycle = true;
			}
			// A resource that cannot be decoded, such as an XML drawable, gives no image.
			if (bm == null) {
				return null;
			}

			// Unlike the path loader these bounds are raw pixels, not density-scaled.
			float maxHeight = 40;
			float maxWidth = 999;
			int width = bm.getWidth();
			int height = bm.getHeight();
			float xscale = maxHeight / (height * 1f);
			float yscale = maxWidth;
			// the scale factor is computed but fixed to 1, so the image keeps its size
			Math.min(xscale, yscale);
			final float scale = 1f;
			// if the scale is between 0.95 and 1.05,
			// we dont really need
			// to scale the image
			if (scale < 0.95f || scale > 1.05f) {
				bm = Bitmap.createScaledBitmap(bm, (int) (width * scale), (int) (height * scale), true);
			}

			// update the cache when we have created the bitmap
			if (recycle) {
				EyeGuideCFApp.getInstance().cacheBitmap(Integer.toString(resId), bm);
			}
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bm);
			// String keys let this map be shared with the path loader; a path that equals a
			// numeric id would share its entry.
			cache.put(Integer.toString(resId), drawable);
		}
		return null;
	}

	protected void refresh(Void v) {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected Void doInBackground(Integer... params) {
		return loadBitmap(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		refresh(result);
	}
}
