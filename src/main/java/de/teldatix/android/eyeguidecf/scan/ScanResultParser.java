package de.teldatix.android.eyeguidecf.scan;

import android.app.Activity;
import android.content.Intent;

/**
 * Create a ScanResult from onActivityResult data.
 * 
 * 
 */
public final class ScanResultParser {

	/**
	 * The key is null; the parser reads the fixed extras "SCAN_RESULT" and "SCAN_RESULT_FORMAT"
	 * instead.
	 */
	public static final String scanResultKey = null;

	/**
	 * Evaluates the result after a scan event. If the scan was not successful, a result with
	 * null values is returned; for other request codes the result is null.
	 * 
	 * @param requestCode
	 *            the request code of the scan
	 * @param resultCode
	 *            the resultCode
	 * @param intent
	 *            resulting intent
	 * @return the result values
	 */
	public static ScanResult parseResult(final int requestCode, final int resultCode, final Intent intent) {
		ScanResult result = null;
		// request code used when starting the scanner
		if (requestCode == 49374) {
			if (resultCode == Activity.RESULT_OK) {
				// On RESULT_OK the intent must not be null, or this call throws.
				String contents = intent.getStringExtra("SCAN_RESULT");
				String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
				result = new ScanResult(contents, format);
			} else {
				// not successful
				result = new ScanResult(null, null);
			}
		}
		return result;
	}

}
