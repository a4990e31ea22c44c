/*
 * Holds one entry of the server's package list as built by PackManager: version, size, package
 * name, the list's shared text and the download path.
 */
package de.teldatix.android.eyeguidecf.update;

public final class PackageInfo {
	
	protected String version;
	protected Long size;
	protected String packageName;
	protected String text;
	protected String filePath;
	
	@SuppressWarnings("unused")
	private PackageInfo() {
		version = null;
		size = null;
	}

	protected PackageInfo(String version, Long size, String packageName, String text, String filePath) {
		this.version = version;
		this.size = size;
		this.packageName = packageName;
		this.text = text;
		this.filePath = filePath;
	}
	
	/**
	 * UpdateTask uses this name for the zip in the update directory when downloading, finishing
	 * and cleaning up, so all three find the same file; "pics" and "12" give pics_12.zip.
	 */
	public String getFileName() {
		
		return packageName + "_" + version + ".zip";
	}
	
	public String getVersion() {
		return version;
	}

	public Long getSize() {
		return size;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getText() {
		return text;
	}

	public String getFilePath() {
		return filePath;
	}
	
}
