/*
 * Keeps runnables for a Handler bound to the constructing thread's looper; cancelAll unposts each
 * one and drops it from the list.
 */
package de.teldatix.android.eyeguidecf.util;

import android.os.Handler;

import java.util.ArrayList;

public class CallbackQueue {
	private Handler handler = new Handler();
	
	private ArrayList callbacks;

	public void cancelAll() {
		if (callbacks != null && callbacks.size() > 0) {
			for (EmptyRunnable r : (ArrayList<EmptyRunnable>) callbacks) {
				handler.removeCallbacks(r);
				callbacks.remove(r);
			}
		}
	}
}
