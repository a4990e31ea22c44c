/*
 * Callback for copy progress, given the sender and current/total counts.
 */
package de.teldatix.android.eyeguidecf.util;

public interface CopyProgressListener {
	void onProgress(Object sender, int current, int total);
}
