/*
 * LRU bitmap cache keyed by path; its limit and its entry sizes are both in kilobytes.
 */
package de.teldatix.android.eyeguidecf;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapCache extends LruCache {
	
	final EyeGuideCFApp app;

	BitmapCache(EyeGuideCFApp app, int maxSize) {
		super(maxSize);
		this.app = app;
	}
	
	// size in KB, assuming 4 bytes per pixel
	protected int bitmapSize(String key, Bitmap value) {
		return (value.getHeight() * value.getWidth() * 4) / 1024;
	}
	
		@Override
	protected int sizeOf(Object key, Object value) {
		return bitmapSize((String)key, (Bitmap)value);
	}
}
