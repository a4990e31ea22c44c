package de.teldatix.android.eyeguidecf.update;

import de.teldatix.common.parser.document.Document;
import de.teldatix.common.parser.document.DocumentException;
import de.teldatix.common.parser.document.DocumentList;
import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.util.CopyProgressListener;
import de.teldatix.android.eyeguidecf.util.HttpDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Package manager, interface to handle packages 
 */
public final class PackManager {
	
	/**
	 * Created lazily on the first getInstance call and kept for the app's lifetime.
	 */
	private static PackManager instance = null;

	//Constructors
	/**
	 * Private default constructor
	 */
	private PackManager() {
		
	}

	/**
	 * Get Singleton instance
	 * @return	PackManager instance
	 */
	public static PackManager getInstance() {
		if (instance == null)
			instance = new PackManager();
		
		return instance;
	}
	
	/**
	 * Parses the package list returned by the version check.
	 * 
	 * @param source	Package list as returned by the server.
	 * @return	List of packages of known type as {@link PackageInfo} objects.
	 */
	private List parsePackageList(String source) throws DocumentException {
		
		// The document holds "text" and "packagelist". Entries of unknown type or with a
		// non-numeric version are dropped. Path example for package "pics", version "12":
		// <updateDownloadUrl>/<appNameBase>/12/<tag>_pics_<key>_12.zip.
		Document document = new Document(source);
		String text = document.getString("text");
		DocumentList packages = document.getList("packagelist");
		LinkedList packageList = new LinkedList();
		for (int i = 0; i < packages.size(); i++) {
			Document packageNode = (Document) packages.get(i);
			String packageName = packageNode.getString("package");
			PackType packageType = EyeGuideCFApp.getInstance().getDataStore().parsePackType(packageName);
			// The version later becomes a directory name and is read back with Long.parseLong, so
			// only plain numbers pass.
			if (packageType != PackType.UNDEFINED && this.isVersionNumber(packageNode.getString("version"))) {
				String packagePathFormat = "%s/%s/%s/%s_%s_%s_%s.zip";
				String filePath = String.format(packagePathFormat, EyeGuideCFApp.getInstance().updateDownloadUrl, EyeGuideCFApp.getInstance().appNameBase, packageNode.getString("version"), this.getVersionTag(), packageNode.getString("package"), EyeGuideCFApp.getInstance().formatKey(packageType), packageNode.getString("version"));
				PackageInfo pack = new PackageInfo(packageNode.getString("version"), Long.valueOf(packageNode.getLong("size")), packageNode.getString("package"), text, filePath);				
				packageList.add(pack);
			}
		}
		
		return packageList;
	}
	
	/**
	 * Checks that a package version is a plain numeric version as stored by the installer.
	 * 
	 * @param version	Version string from the package list.
	 * @return	True if the version is a non-negative decimal number.
	 */
	private boolean isVersionNumber(String version) {
		
		// Digits only, so signs, spaces and decimal points fail. parseLong still rejects values
		// beyond Long.MAX_VALUE, such as 20 digits.
		if (version == null || version.length() == 0)
			return false;
		for (int i = 0; i < version.length(); i++) {
			if (version.charAt(i) < '0' || version.charAt(i) > '9')
				return false;
		}
		try {
			Long.parseLong(version);
		} catch (NumberFormatException exception) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the app name used for update requests, with the suffix "p" for the press version.
	 * 
	 * @return	App name for update requests.
	 */
	private String getVersionTag() {
		
		// The pref "pressVersion" compared case-insensitively to "true" appends "p" to the app
		// prefix.
		String isPressVersion = EyeGuideCFApp.getInstance().getPref("pressVersion", "false");
		
		String versionTag = EyeGuideCFApp.getInstance().appPrefix;
		if (isPressVersion.equalsIgnoreCase("true"))
			versionTag = versionTag + "p";
		
		return versionTag;
	}
	
	/**
	 * Download version check "file" from server as string.  
	 * 
	 * @return	Version check file as string.
	 */
	@SneakyThrows
	private String fetchVersionText() {
			
		// Lombok's SneakyThrows lets the checked exceptions thrown here escape undeclared.
		// CheckTask catches them as Exception.
		String updateCheckUrl = EyeGuideCFApp.getInstance().updateCheckUrl;
		String appName = this.getVersionTag();
		String versionDataFile = EyeGuideCFApp.getInstance().formatKey(PackType.DATABASE);
		String versionPicsFile = EyeGuideCFApp.getInstance().formatKey(PackType.PICTURES);
		String versionWebFile  = EyeGuideCFApp.getInstance().formatKey(PackType.WEB);

		// Only German is kept; every other language is requested as "en".
		String language = Locale.getDefault().getLanguage();
		if (!(language.equalsIgnoreCase("de")))
			language = "en";
		
		// Placeholders missing from the URL template leave it unchanged.
		updateCheckUrl = updateCheckUrl.replace("$(APP_NAME)", appName);
		updateCheckUrl = updateCheckUrl.replace("$(LANGUAGE)", language);
		updateCheckUrl = updateCheckUrl.replace("$(VERSIONDATA)", versionDataFile);
		updateCheckUrl = updateCheckUrl.replace("$(VERSIONPICS)", versionPicsFile);
		updateCheckUrl = updateCheckUrl.replace("$(VERSIONWEB)", versionWebFile);
		
		StringBuffer buffer = new StringBuffer();
		
		URI downloadUrl = new URI(updateCheckUrl);
		
		int result = HttpDownloader.fetchText(
			downloadUrl, 
			buffer, 
			EyeGuideCFApp.getInstance().updateTag,
			EyeGuideCFApp.getInstance().configKey
		);

		if (result == HttpStatus.SC_OK) {
			
			// strip trailing newline
			if (buffer.charAt(buffer.length() - 1) == '\n') {
				// Only one trailing newline is removed.
				buffer.deleteCharAt(buffer.length() - 1);
			}
			
			String newVersion = buffer.toString();
			// A 200 response whose body contains "error:" is still treated as a failure.
			if (newVersion.contains("error:"))
				throw new Exception("Request failed, server returned error: " + newVersion);
				
			// return string
			return buffer.toString();
		} else {
			// The message carries the status and, when present, the response body.
			String errorMessage = "Version check request failed with status: " + Integer.toString(result) + "\r\n";
			errorMessage += (buffer.length() > 0 ? "Response: " + buffer.toString() : "");
			throw new Exception(errorMessage);
		}
	}

	/**
	 * Downloads the specified package file to the given file.  
	 * 
	 * @param info		Inquired package information {@link PackageInfo}.
	 * @param rootDir	 	Target file the package is downloaded to.
	 * @param listener	 	Progress callback.	 		
	 */
	@SneakyThrows
	public synchronized void downloadPackage(final PackageInfo info, final File rootDir, CopyProgressListener listener) {
		// This name is only used for logging; PackageInfo.getFileName builds the same one.
		String fileName = info.getPackageName() + "_" + info.getVersion() + ".zip";
		AppLogger.logInfo("ECCPackManager downloadPackage " + fileName);
		// rootDir is the target file itself, opened and truncated before the download starts.
		FileOutputStream fos = new FileOutputStream(rootDir);
		DefaultHttpClient httpClient = HttpDownloader.createClient();
		int result = HttpDownloader.download(
			info.getFilePath(), null, fos, 
			EyeGuideCFApp.getInstance().updateTag, 
			EyeGuideCFApp.getInstance().configKey,
			httpClient,
			listener
		);
		// A non-200 status throws; UpdateTask then removes the partial files.
		if (result != HttpStatus.SC_OK)
			throw new Exception("New package download failed");
		fos.flush();
		fos.close();
		AppLogger.logInfo("ECCPackManager download complete");
	}

	/**
	 * Fetch list of given version {@link PackageInfo}.
	 * 
	 * @return packageList	List of version relevant update files {@link PackageInfo}.
	 */
	public synchronized List fetchAvailablePacks() throws DocumentException {
		
		// A network or server error propagates to CheckTask, which reports it through
		// onCheckError.
		String packageInfoContent = this.fetchVersionText();

		List packageList = this.parsePackageList(packageInfoContent);
		
		return packageList;
	}
	
}
