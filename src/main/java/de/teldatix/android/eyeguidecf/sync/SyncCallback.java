package de.teldatix.android.eyeguidecf.sync;

/**
 * Basic Callback on Sync Results
 *
 */
public interface SyncCallback {
	
	/**
	 * Receives an Integer status code, the string "ok" or the string "error", depending on how the
	 * sync ended.
	 */
	public void onResult(Object syncResult);
}
