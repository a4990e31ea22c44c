package de.teldatix.android.eyeguidecf.update;

import android.os.AsyncTask;
import android.os.Build;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.activities.BaseActivity;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Data installer, simple interface to download, update, install packages
 * can be instantiated multiple times
 */
public final class DataInstaller {
	
	/**
	 * Constructor
	 */
	public DataInstaller() {
		
		// Runs on every construction; the file is only written when it is absent.
		this.createNoMediaFile();
	}
	
	// set .nomedia
	private void createNoMediaFile() {
		
		// A .nomedia file makes Android's media scanner skip this directory, so bundled pictures
		// stay out of the gallery.
		File nomediaFile = new File(FileStorage.INSTANCE.getAppDir(), ".nomedia");
		if (!nomediaFile.exists())
		try {
			FileStorage.INSTANCE.writeString(nomediaFile, "nomedia", false);
		} catch(java.io.IOException exception) {
			// A failed write is only logged; construction still succeeds.
			AppLogger.logClassError(DataInstaller.class, exception);
		}
	}
	
	// internal method to install specified pack
	@SuppressWarnings("deprecation")
	private void installPack(PackType packType, int resource) throws IOException {
		
		// A pack never installed reads as stored version 0.
		long storedVersion = this.getStoredVersion(packType);
		long initialVersion = this.getInitialVersion(packType);
		boolean packExists = this.getPackDir(packType).exists();
		
		// Copies the bundled pack only if it is newer than the stored one or the pack directory is
		// missing. Each version lives in a subdirectory named by its number. Example: stored 2,
		// bundled 3 copies to <packDir>/3, stores 3, then deletes <packDir>/2.
		if (initialVersion > storedVersion || !packExists) {
			
			File targetDir = new File(this.getPackDir(packType), Long.toString(initialVersion));
			targetDir.mkdirs();
			EyeGuideCFApp.getInstance().copyRawResource(resource, targetDir);			
			// Stored only after the copy, so an exception during copying leaves the old version
			// recorded.
			this.storeVersion(packType, initialVersion);
			// When only the directory was missing, both versions are equal and name the directory
			// just written, so it must not be deleted.
			if (storedVersion != initialVersion)
				FileStorage.INSTANCE.deleteDirectory(new File(this.getPackDir(packType), Long.toString(storedVersion)));
		}
	}
	
	// internal method to store version
	void storeVersion(PackType packType, long version) {
			// The key is the type name without language suffix, e.g. "data".
			EyeGuideCFApp.getInstance().setPref(this.getPackTypeName(packType, false), Long.toString(version));
	}
	
	// install master data
	final void installDatabase() throws IOException {
		
		// close database connection
		ContentDatabaseManager.INSTANCE.close();
				
		// Runs after the close so the content database is not held open while its files are
		// replaced.
		this.installPack(PackType.DATABASE, R.raw.data);
	}
	
	// finish initalisation of data pack
	final void finishInit() {
	
		// Reloads config and notifies activities before the initialized flag is recomputed; the
		// flag depends on the word list being available.
		EyeGuideCFApp.getInstance().initConfig();
		BaseActivity.onDataChanged();
		
		// set flag
		boolean initialized = AppUtils.isWordlistAvailable();
		EyeGuideCFApp.getInstance().initialized = initialized;
	}
	
	// create private database tables
	final void createTables() {
		
		// IF NOT EXISTS keeps existing favorites, notes and events when initialization runs again.
		DatabaseManager.INSTANCE.executeRaw(
			"CREATE TABLE IF NOT EXISTS \"favorites\" (\"_id\" INTEGER PRIMARY KEY NOT NULL, " +
			"\"entity_id\" INTEGER DEFAULT NULL, \"type\" INTEGER DEFAULT NULL, \"url\" STRING DEFAULT NULL," +
			"\"s_order\" STRING DEFAULT NULL, \"modified\" STRING DEFAULT NULL, \"is_deleted\" INTEGER DEFAULT 0, \"status\" INTEGER DEFAULT 0, \"rank\" INTEGER DEFAULT 0);"
		);
		DatabaseManager.INSTANCE.executeRaw(
			"CREATE TABLE IF NOT EXISTS \"notes\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			"\"entity_id\" INTEGER DEFAULT NULL, \"type\" INTEGER DEFAULT NULL, \"note\" STRING DEFAULT NULL," +
			"\"modified\" STRING DEFAULT NULL);"
		);
		DatabaseManager.INSTANCE.executeRaw(
			"CREATE TABLE IF NOT EXISTS \"picnotes\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			"\"entity_id\" INTEGER DEFAULT NULL, \"type\" INTEGER DEFAULT NULL, \"file\" STRING DEFAULT NULL);"
				);
		DatabaseManager.INSTANCE.executeRaw(
				"CREATE TABLE IF NOT EXISTS \"events\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"\"calendar_id\" INTEGER DEFAULT NULL, \"event_id\" INTEGER DEFAULT NULL, \"title\" STRING DEFAULT NULL, " +
				"\"begin\" STRING DEFAULT NULL, \"end\" STRING DEFAULT NULL, \"company_id\" INTEGER DEFAULT NULL, \"person_id\" INTEGER DEFAULT NULL, \"talk_id\" INTEGER DEFAULT NULL);"
				);
		DatabaseManager.INSTANCE.close();
	}
	
	// install pictures
	final void installPictures() throws IOException {
		
		this.installPack(PackType.PICTURES, R.raw.pics);
	}
	
	// install web files
	final void installWeb() throws IOException {
		
		this.installPack(PackType.WEB, R.raw.web);
	}
	
	/**
	 * Returns the initial version of the bundled package, defined in the string resources.
	 * 
	 * @param packType Package type {@link PackType}.
	 * @return	Initial version as long 
	 */
	public synchronized long getInitialVersion(PackType packType) {
		
		// UNDEFINED yields 0. The version resources must be plain numbers, or parseLong throws
		// NumberFormatException.
		long initialVersion = 0;
		switch (packType) {
		case DATABASE:
			initialVersion = Long.parseLong(EyeGuideCFApp.getInstance().getString(R.string.app_initial_db_ver));
			break;
		case PICTURES:
			initialVersion = Long.parseLong(EyeGuideCFApp.getInstance().getString(R.string.app_initial_pics_ver));
			break;			
		case WEB:
			initialVersion = Long.parseLong(EyeGuideCFApp.getInstance().getString(R.string.app_initial_web_ver));
			break;			
		}
		
		return initialVersion;
	}
	
	/**
	 * Returns package type 
	 * 
	 * @param filePath	Package name
	 * @return	Package type {@link PackType} 
	 */
	public synchronized PackType parsePackType(String filePath) {

		// Case-sensitive and must match the names in getPackTypeName. Unknown names give
		// UNDEFINED; a null name throws NullPointerException.
		if (filePath.equals("data"))
			return PackType.DATABASE;
		else if (filePath.equals("pics"))
			return PackType.PICTURES;
		else if (filePath.equals("web"))
			return PackType.WEB;
		else
			return PackType.UNDEFINED;
	}
	
	/**
	 * Returns package type as string
	 * 
	 * @param packType	Package type {@link PackType}
	 * @param languageSuffix	If true string is dumped with language suffix. 
	 * @return	String representation of package type {@link PackType} without file suffix.
	 */
	public synchronized String getPackTypeName(PackType packType, boolean languageSuffix) {
		
		// UNDEFINED yields "". With the suffix a German locale gives e.g. "data_de".
		String typeName = "";
		
		switch (packType) {
			case DATABASE:
				typeName = "data";
				break;
			case PICTURES:
				typeName = "pics";
				break;
			case WEB:
				typeName = "web";
				break;
			default:
				break;
		}
		
		if (languageSuffix) {			
			typeName = typeName + "_" + Locale.getDefault().getLanguage();
		}
		
		return typeName;
	}

	protected final void executeTask(CallbackTask task, Object... args) {
		
		// From API 11 plain execute() runs tasks one after another, so the thread pool executor is
		// chosen there to let tasks run in parallel.
		if (Build.VERSION.SDK_INT >= 11)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
		else
			task.execute(args);
	}

	/**
	 * Initialize data structure / database by copying the default databases
	 * from the resources. Also creates necessary tables.
	 */
	public synchronized void initialize(UpdateCallback listener) {
		this.executeTask(new InitTask(this, listener));
	}

	/**
	 * Download and install the requested packages. Also takes care of
	 * synchronising the databases.
	 */
	public synchronized void applyUpdates(UpdateCallback listener, List packages) {
		
		// close database connection
		ContentDatabaseManager.INSTANCE.close();
		// The content database is closed and the session paused before the task starts. UpdateTask
		// resumes the session only when the update succeeds.
		EyeGuideCFApp.getInstance().pauseSession();
		this.executeTask(new UpdateTask(this, listener, packages));
	}

	/**
	 * Returns current package version 
	 * 
	 * @param packType	Package type {@link PackType}. 
	 * @return Installed version as long
	 */
	public synchronized long getStoredVersion(PackType packType) {

		long currentVersion = 0;
		String currentVersionString  = EyeGuideCFApp.getInstance().getPref(this.getPackTypeName(packType, false), (String)null);
		
		if (currentVersionString != null) {
			// A non-numeric stored value throws NumberFormatException.
			currentVersion = Long.parseLong(currentVersionString);
		}
		
		return currentVersion;
	}

	/**
	 * Checks for updates on the server.
	 */
	public synchronized void checkUpdates(UpdateCallback listener) {
			this.executeTask(new CheckTask(this, listener));
	}

	/**
	 * Gets the directory, where a specific package is saved.
	 * 
	 * @param packType	Package type {@link PackType}.
	 * @return	Directory, where a specific package is saved.
	 */
	public synchronized File getPackDir(PackType packType) {
		
		// UNDEFINED yields null.
		File packDir = null;
		
		switch (packType) {
		case DATABASE:
			packDir = FileStorage.INSTANCE.getDataDir();
			break;
		case PICTURES:
			packDir = FileStorage.INSTANCE.getPicsDir();
			break;
		case WEB:
			packDir = FileStorage.INSTANCE.getWebRoot();
			break;
		}
		
		return packDir; 
	}	

}
