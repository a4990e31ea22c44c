/*
 * Counts down a fixed delay per page on the looper of the thread that builds it, and cycles a page
 * index through the files found for the screen width. The handler posts itself. run sets the
 * expired flag, and advance clears it, moves to the next page or back to 0, and restarts the
 * delay.
 */
package de.teldatix.android.eyeguidecf.image;

import android.os.Handler;
import android.util.DisplayMetrics;

import de.teldatix.android.eyeguidecf.util.AppUtils;

import java.io.File;

public final class PageTimer extends Handler implements Runnable {
	File currentFile;
	private long delayMillis;
	private boolean expired;
	private DisplayMetrics metrics;
	int pageIndex;

	public PageTimer(DisplayMetrics metrics, long delayMillis) {
		this.metrics = metrics;
		this.delayMillis = delayMillis;
		// the first page's countdown starts with the timer
		postDelayed(this, delayMillis);
	}

	private synchronized void markExpired() {
		this.expired = true;
	}

	public synchronized boolean isExpired() {
		return expired;
	}

	public synchronized void advance() {
		// Drops the pending expiry so the new delay counts from this call.
		removeCallbacks(this);
		this.expired = false;
		this.pageIndex++;

		// wrap around when there is no file for the next page
		if (AppUtils.findNagFile(this.pageIndex, metrics.widthPixels) == null) {
			pageIndex = 0;
		}

		postDelayed(this, delayMillis);
	}

	public synchronized File getCurrentFile() {
		File result = null;
		if (this.pageIndex >= 0) {
			currentFile = AppUtils.findNagFile(this.pageIndex, metrics.widthPixels);
			result = currentFile;
		}
		return result;
	}

	@Override
	public void run() {
		removeCallbacks(this);
		markExpired();
	}

}
