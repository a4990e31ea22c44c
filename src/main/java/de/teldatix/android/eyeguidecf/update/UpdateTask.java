/*
 * Applies server packages on a background thread. For each pack of known type it downloads the zip
 * into the update directory, copies the stored version's directory to a directory named after the
 * new version, unzips the download into it and, for the database pack, runs update.sql scripts.
 * New versions are stored only after success, in finishUpdate, so getStoredVersion still returns
 * the old version throughout doInBackground. On failure the new directories and zips are removed
 * and the old ones are kept.
 */
package de.teldatix.android.eyeguidecf.update;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class UpdateTask extends CallbackTask {
	
	final List packages;
	/**
	 * Pack being processed; written on the worker thread and read by progress callbacks on the UI
	 * thread.
	 */
	PackageInfo currentPack;
	long startTime;
	
	@SuppressWarnings("unchecked")
	public UpdateTask(final DataInstaller owner, final UpdateCallback listener, final List packages) {
		
		super(owner, listener);
		this.packages = packages;
		this.startTime = 0;
	}
	
	// lets the download listener report progress through the protected publishProgress
	void postProgress(Integer... values) {
		this.publishProgress(values);
	}
	
	private File downloadPack(PackageInfo pack) {
				
		File updateFile = new File(FileStorage.INSTANCE.getUpdateDir(), pack.getFileName());
		PackManager.getInstance().downloadPackage(
			pack, updateFile, 
			new ProgressListener(this)
		);
		
		return updateFile;
	}
	
	/**
	 * The new directory starts as a copy of the currently stored version, so the zip only needs to
	 * contain what it adds or replaces.
	 */
	private File moveToTarget(PackageInfo pack, PackType packType) throws IOException {
		
		File newDir = new File(this.owner.getPackDir(packType), pack.getVersion());
		File oldDir = new File(this.owner.getPackDir(packType), Long.toString(this.owner.getStoredVersion(packType)));
		
		FileStorage.INSTANCE.copyDirectory(oldDir, newDir, true);
		
		return newDir;
	}
	
	/**
	 * Walks the tree breadth-first: directories found are appended to the list that the index loop
	 * is still reading, so subdirectories are visited too.
	 */
	private void applyUpdateScripts(File updateDir) {		
		
		ArrayList<File> fileList = new ArrayList<File>();		
		fileList.add(updateDir);
		
		for (int i = 0; i < fileList.size(); i++) {
			
			for (File file : fileList.get(i).listFiles()) {
					
				if (file.isDirectory())
					fileList.add(file);
				else if (file.getName().equals("update.sql")) {
					// A script applies only to an eyec.bin file in the same directory; without one
					// the script stays in place.
					File databaseFile = new File(fileList.get(i), "eyec.bin");
					if (databaseFile.exists()) {
						ContentDatabaseManager.INSTANCE.importScriptFile(databaseFile.getPath(), file.getPath());
						// Deleting the script after import keeps it out of the finished pack
						// directory.
						file.delete();
					}					
				}
			}
		}
	}
	
	/**
	 * Runs on the UI thread after all packs are in place; records the new versions and deletes the
	 * old pack directories and the downloaded zips.
	 */
	@SuppressWarnings("unchecked")
	private void finishUpdate(List packages) {
		
		File updateFile, currentPack;
		ArrayList<File> fileList = new ArrayList<File>();
		
		for (PackageInfo pack : (List<PackageInfo>)packages) {
			PackType packType = this.owner.parsePackType(pack.getPackageName());
			// old package
			currentPack = new File(this.owner.getPackDir(packType), Long.toString(this.owner.getStoredVersion(packType)));
			fileList.add(currentPack);
			// downloaded zip file
			
			updateFile = new File(FileStorage.INSTANCE.getUpdateDir(), pack.getFileName());
			fileList.add(updateFile);
			this.owner.storeVersion(packType, Long.parseLong(pack.getVersion()));
		}
		
		try {
			for (File file : fileList) {
				if (file.isDirectory()) // delete everything in the directory
					FileStorage.INSTANCE.deleteRecursively(file, true);
				else
					file.delete();
			}
		} catch (Exception exception) {
			// Cleanup errors are only logged, since the new versions have already been stored.
			AppLogger.logClassError(UpdateTask.class, new Exception("Failed to clean up updates artifacs", exception));
		}
	}
	
	/**
	 * Removes the partly built new-version directories and zips; stored versions are untouched, so
	 * the old pack directories stay current.
	 */
	@SuppressWarnings("unchecked")
	private void cleanupFailedUpdate(List packages) {
		
		File updateFile, nextPack;
		ArrayList<File> fileList = new ArrayList<File>();
		
		for (PackageInfo pack : (List<PackageInfo>)packages) {
			PackType packType = this.owner.parsePackType(pack.getPackageName());
			// new package
			nextPack = new File(this.owner.getPackDir(packType), pack.getVersion());
			fileList.add(nextPack);
			// downloaded zip file
			updateFile = new File(FileStorage.INSTANCE.getUpdateDir(), pack.getFileName());
			fileList.add(updateFile);;
		}
		
		try {
			for (File file : fileList) {
				if (file.isDirectory()) // delete everything in the directory
					FileStorage.INSTANCE.deleteRecursively(file, true);
				else
					file.delete();
			}
		} catch (Exception exception) {
			AppLogger.logClassError(UpdateTask.class, new Exception("Failed to clean up updates artifacs", exception));
		}
	}
	
	/**
	 * Two values come from ProgressListener as (total, done) and are reported as DOWNLOAD; the
	 * single 0 published after a download starts the UPDATE stage with total 0.
	 */
	protected void onUpdateProgress(Integer... values) {
		if (values.length > 1)
			this.listener.onPackProgress(this.currentPack, UpdateStage.DOWNLOAD, values[0], values[1]);
		else
			this.listener.onPackProgress(this.currentPack, UpdateStage.UPDATE, 0, values[0]);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		
		Object result = null;
		
		try {
			for (PackageInfo pack : (List<PackageInfo>)this.packages) {
				PackType packType = this.owner.parsePackType(pack.getPackageName());
				if (packType != PackType.UNDEFINED) {
					this.currentPack = pack;
					File updateFile = this.downloadPack(pack);					
					this.publishProgress(new Integer[]{0});
					File newDir = this.moveToTarget(pack, packType);
					FileStorage.INSTANCE.unzipFile(updateFile, newDir);					
					if (packType == PackType.DATABASE) {
						// Duration is logged in whole seconds; 2500 ms shows as 2.
						this.startTime = System.currentTimeMillis();
						this.applyUpdateScripts(newDir);
						AppLogger.logClassMessage(
							UpdateTask.class, 
							"Update end, duration: " + Long.toString((System.currentTimeMillis() - this.startTime) / 1000)
						);						
					}
				}
			}
			// Returning the list lets onPostExecute pass it on to finishUpdate.
			result = this.packages;
		} catch (Exception exception) {
			result = exception;
			AppLogger.logClassError(UpdateTask.class, exception);
			// Cleanup runs here on the worker thread, before the error reaches the UI thread.
			this.cleanupFailedUpdate(this.packages);
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		
		if (result instanceof Exception)
			this.listener.onUpdateError(Exception.class.cast(result));
		else {
			// Versions must be stored before finishInit reloads configuration and notifies
			// activities; resumeSession matches the pauseSession in DataInstaller.applyUpdates.
			this.finishUpdate(List.class.cast(result));
			this.owner.finishInit();
			EyeGuideCFApp.getInstance().resumeSession();
			this.listener.onUpdateDone();
		}
	}
	
	@Override
	protected void onProgressUpdate(Object[] values) {
		
		this.onUpdateProgress(Integer[].class.cast(values));
	}

}
