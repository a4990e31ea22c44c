package de.teldatix.android.eyeguidecf.scan;

/**
 * The contents of a scanned code and its format, both null when the scan did not succeed.
 */
public class ScanResult {

	private final String value;
	private final String format;

	/**
	 * Both arguments are kept as given; a failed scan passes null for both.
	 */
	public ScanResult(String value, String format) {
		this.value = value;
		this.format = format;
	}

	public String getValue() {
		return value;
	}

	public String getFormat() {
		return format;
	}
}
