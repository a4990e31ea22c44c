/*
 * Manages the app's files on external storage through one shared enum instance. Every folder
 * getter starts from getAppDir; the database, web and picture trees add a folder named by the
 * stored version of their pack, and the database and web trees can add a language folder. The
 * read, write, copy, delete and unzip helpers build on each other, and all writes end in
 * writeStreamAppend. The storage flags change only in updateStorageState, and unzip refreshes them
 * before extracting.
 */
package de.teldatix.android.eyeguidecf;

import android.os.Environment;

import de.teldatix.android.eyeguidecf.update.PackType;
import de.teldatix.android.eyeguidecf.util.CopyProgressListener;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public enum FileStorage {
	
	/**
	 * The single shared instance; its synchronized methods all lock on it, so those reads and
	 * writes run one at a time across threads.
	 */
	INSTANCE;
	
	/**
	 * Both flags start false, so isStorageReady reports false until updateStorageState has seen
	 * mounted media.
	 */
	private boolean writable = false;
	private boolean readable = false;
	
	/**
	 * The pack's stored version number becomes a folder name, so each installed version gets its
	 * own tree, such as data/<version>.
	 */
	private String getSourceId(PackType type){
		return Long.toString(EyeGuideCFApp.getInstance().getDataStore().getStoredVersion(type));
	}
	
	/**
	 * Tries the device-language folder, then "en"; if neither exists it returns the
	 * device-language path, which does not exist. Example: locale de with only en present gives
	 * dir/en, and with neither present gives dir/de.
	 */
	private File resolveLocalizedDir(File dir){
		File localizedDir = new File(dir, getLanguage());
		if(!localizedDir.exists()){
			localizedDir = new File(dir, "en");
			if(!localizedDir.exists()){
				localizedDir = new File(dir, getLanguage());
			}
		}
		return localizedDir;
	}
	
    private String getLanguage() {
        Locale loc = Locale.getDefault();
        return loc.getLanguage();
    }

    private File getExternalStorageDir() {
		return Environment.getExternalStorageDirectory();
	}

	private File getSubdir(String subdir){
		File dir = new File(getAppDir(), subdir);
		if(!dir.exists()){
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * mkdir makes only the last level, which works because getAppDir has already created the app
	 * folder.
	 */
	private File getMediaDir(){
		File mediaDir = new File(getAppDir(), ".media");
		if(!mediaDir.exists()){
			mediaDir.mkdir();
		}
		return mediaDir;
	}

	/**
	 * An existing file is left as it is, since createNewFile only creates a missing one.
	 */
	public File getMediaFile(String filename, boolean createIfNonExisting) throws IOException{
		File mediaFile = new File(getMediaDir(), filename);
		if(createIfNonExisting){
			mediaFile.createNewFile();
		}
		return mediaFile;
	}


    /**
     * The folder and an empty file are created only when createNewIfNonExisting is true; otherwise
     * the returned file may not exist.
     */
    public File getFileInDir(String fileName, boolean createNewIfNonExisting, boolean localized) throws IOException {
        File dir = getDatabaseDir(localized);
        File file = new File(dir, fileName);
        if (createNewIfNonExisting) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        }
        return file;
    }

    /**
     * Gives data/<database version>, plus the folder picked by resolveLocalizedDir when localized
     * is true.
     */
    public File getDatabaseDir(boolean localized) {
		File dataDir = new File(getDataDir(), getSourceId(PackType.DATABASE));
		return localized ? resolveLocalizedDir(dataDir) : dataDir;
	}

	public synchronized String readString(File file, String encoding) throws IOException {
		byte[] data = readBytes(file);
		return new String(data, encoding);
	}
	
	public String getWebFilePath(String fileName) {
		File file = new File(getWebDir(true), fileName);
		// Returns an empty string instead of a path when the file is missing, so callers must
		// check for it.
		return file.exists() ? file.getAbsolutePath() : "";
	}
	

	public void copyDirectory(File source, File destination, boolean replaceExisting) throws IOException {
		copyDirectoryWithProgress(source, destination, replaceExisting, null);
	}

	/**
	 * Walks the tree breadth-first with two parallel lists: index i of sources is copied into
	 * index i of targets. Each subfolder found appends a matching pair, so the loop bound grows
	 * until no new folders turn up.
	 */
	public void copyDirectoryWithProgress(File source, File destination, boolean replaceExisting, CopyProgressListener progressListener) throws IOException {
		if(source.exists() && source.isDirectory()){
			if(destination.exists() && !destination.isDirectory()){
				throw new IOException("Target exists, but is not an directory.\r\n"+destination.getAbsolutePath());
			}
			ArrayList<File> sources = new ArrayList<File>();
			sources.add(source);
			ArrayList<File> targets = new ArrayList<File>();
			targets.add(destination);
			if(!destination.exists()){
				destination.mkdirs();
			}
			int copied = 0;
			int total = 0;
			if(progressListener != null){
				total = countFiles(source);
			}
			for(int i=0; i < sources.size(); i++){
				File operationSource = sources.get(i);
				File operationTarget = targets.get(i);
				for(File file : operationSource.listFiles()){
					if(file.isFile()){
						File target = new File(operationTarget, file.getName());
						// Skipped existing files do not advance copied, so with replaceExisting
						// false the last count can stay below total, which is 0 when nobody
						// listens.
						if(!target.exists() || replaceExisting){
							copyFile(file, target);
							if(progressListener != null){
								progressListener.onProgress(FileAction.COPY, ++copied, total);
							}
						}
					}else if(file.isDirectory()){
						File target = new File(operationTarget, file.getName());
						// A plain file standing where a folder is needed stops the copy, and files
						// already copied stay in place.
						if(target.exists() && !target.isDirectory()){
							throw new IOException("Target exists, but is not an directory.\r\n"+target.getAbsolutePath());
						}
						if (!target.exists()) {
							target.mkdir();
						}
						targets.add(target);
						sources.add(file);
					}
				}
			}
		}else{
			throw new IOException("Source does not exists, or not an directory");
		}
	}

	public synchronized void writeStream(File file, InputStream inputStream) throws IOException {
		writeStreamAppend(file, inputStream, false);
	}

	/**
	 * Creates missing parent directories. Closes the given input stream, so callers must not reuse
	 * it, also when a read or write throws.
	 */
	public synchronized void writeStreamAppend(File file, InputStream inputStream, boolean append) throws IOException {
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		try (InputStream in = inputStream; FileOutputStream fos = new FileOutputStream(file, append)) {
			int bytesReaded = -1;
			byte[] buffer = new byte[256];
			while((bytesReaded = in.read(buffer)) != -1){
				fos.write(buffer, 0, bytesReaded);
			}
			fos.flush();
		}
	}

	public synchronized void writeStringEncoded(File file, String data, String encoding, boolean append) throws IOException {
		InputStream inputStream = new ByteArrayInputStream(data.getBytes(encoding));
		writeStreamAppend(file, inputStream, append);
		inputStream.close();
	}

	public synchronized void writeString(File file, String data, boolean append) throws IOException {
		writeStringEncoded(file, data, "UTF-8", append);
	}

	/**
	 * Gathers every folder breadth-first and deletes plain files on the way. It then deletes the
	 * folders from last found to first, so each child is empty before its parent goes, and parent
	 * itself, at index 0, goes last.
	 */
	public void deleteRecursively(File parent, boolean deleteParent){
		if(parent.isDirectory() && parent.exists()){
			ArrayList<File> files = new ArrayList<File>();
			files.add(parent);
			for(int i = 0; i < files.size(); i++){
				for(File file : files.get(i).listFiles()){
					if(file.isDirectory()){
						files.add(file);
					}else{
						file.delete();
					}
				}
			}
			for(int i = files.size()-1; i >= 0; i--){
				files.get(i).delete();
			}
		}
	}


	public synchronized void writeBytes(File file, byte[] data, boolean append) throws IOException {
		writeStreamAppend(file, new ByteArrayInputStream(data), append);
	}

	/**
	 *
	 * @return true if the mediastatus is Mounted
	 */
	public boolean isStorageReady() {
		return writable && readable;
	}

	public boolean unzipFile(File zipFile, File outputDir) throws IOException {
		return unzip(new FileInputStream(zipFile), outputDir);
	}

	/**
	 * Returns false without reading an entry unless storage is both readable and writable, and
	 * true only after every entry is written.
	 */
	public boolean unzip(InputStream zipInputStream, File zipFileTarget) throws IOException {
		boolean success = false;
		if(zipFileTarget.isFile()){
			throw new IOException("Can't unzip to a file");
		}
		ZipInputStream zis = new ZipInputStream(zipInputStream);
		FileStorage.INSTANCE.updateStorageState();
		if (FileStorage.INSTANCE.isStorageReady()) {
			BufferedOutputStream bos = null;
			try {
				ZipEntry entry = null;
				while ((entry = zis.getNextEntry()) != null) {
					File zipEntryFile = null;
					// Names are lowercased before resolving, so Img/Logo.PNG is written as
					// img/logo.png.
					if (entry.isDirectory()) {
						zipEntryFile = resolveZipEntry(zipFileTarget, entry.getName()
								.toLowerCase());
						zipEntryFile.mkdirs();
					} else {
						byte[] b = new byte[2048];
						zipEntryFile = resolveZipEntry(zipFileTarget, entry.getName().toLowerCase());
						File parent = zipEntryFile.getParentFile();
						if(parent != null){
							if(!parent.exists()){
								parent.mkdirs();
							}
						}
						// An existing file is replaced, and the read loop stops at the end of the
						// current entry, not of the archive.
						FileOutputStream fos = new FileOutputStream(
								zipEntryFile, false);
						bos = new BufferedOutputStream(fos,
								b.length);
						int len = 0;
						while ((len = zis.read(b, 0, b.length)) != -1) {
							bos.write(b, 0, len);
						}
						bos.flush();
						bos.close();
					}
					zis.closeEntry();
				}
				success = true;
			} finally {
				// The caller's stream is closed even when an entry fails.
				if (zipInputStream != null) {
					zipInputStream.close();
				}
				if (bos != null) {
					bos.flush();
					bos.close();
				}
			}
		}
		return success;
	}


	/**
	 * Compares canonical paths, so ".." segments are followed, and requires the entry to be the
	 * target itself or to lie beneath it. The trailing separator matters: with target /a/t, an
	 * entry resolving to /a/t2/x shares the text /a/t but not /a/t/, so it throws, as does ../x.
	 */
	private File resolveZipEntry(File targetDir, String entryName) throws IOException {
		File entryFile = new File(targetDir, entryName);
		String basePath = targetDir.getCanonicalPath();
		String entryPath = entryFile.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!entryPath.equals(basePath) && !entryPath.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target directory: " + entryName);
		}
		return entryFile;
	}

	public synchronized byte[] readBytes(File file) throws IOException {
		return readStreamBytes(new FileInputStream(file));
	}


	/**
	 * Reads the stream into memory in 255-byte chunks until it ends, then closes it, so the whole
	 * content must fit in memory.
	 */
	public synchronized byte[] readStreamBytes(InputStream inputIn) throws IOException {
		ByteArrayOutputStream dataPrepare = new ByteArrayOutputStream();
		int bytesReaded = 0;
		byte[] buffer = new byte[255];
		while((bytesReaded = inputIn.read(buffer)) != -1){
			dataPrepare.write(buffer, 0, bytesReaded);
		}
		inputIn.close();
		dataPrepare.flush();
		dataPrepare.close();
		return dataPrepare.toByteArray();
	}


	public File getAdsFile(String fileName) {
		return new File(getPicturesDir(), "ads"+File.separator+fileName);
	}

	public File getWebDir(boolean localized) {
		File webDir =  new File(getWebRoot(), getSourceId(PackType.WEB));
		return localized ? resolveLocalizedDir(webDir) : webDir;
	}

	public synchronized String readUtf8Text(File file) throws IOException {
		return readString(file, "UTF-8");
	}

	/**
	 * A mounted state sets both flags, a read-only mount sets only readable, and any other state
	 * clears both.
	 */
	public void updateStorageState() {
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			writable = true;
			readable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
			readable = true;
			writable = false;
		} else {
			writable = false;
			readable = false;
		}
	}

	/**
	 * Both checks run before any stream opens, so a bad source or a folder in the destination's
	 * place leaves nothing written.
	 */
	public void copyFile(File source, File destination) throws IOException {
		if(!source.isFile()){
			throw new IOException("source is not an file");
		}
		if(destination.exists() && !destination.isFile()){
			throw new IOException("target exists but is not an file");
		}
		InputStream  inStream = new FileInputStream(source);
		writeStream(destination, inStream);
	}

	/**
	 * Builds <external storage>/Android/data/<package name>/<short name>/files and creates it if
	 * missing; the other folder getters call this, so each call may create folders.
	 */
	public File getAppDir() {
		File appDir = new File(getExternalStorageDir().toString()+File.separator+"Android"+File.separator+"data"+File.separator+EyeGuideCFApp.getInstance().appPackageName+File.separator+EyeGuideCFApp.getInstance().appShortName+File.separator+"files");
		if(!appDir.exists()){
			appDir.mkdirs();
		}
		return appDir;
	}

	/**
	 * 
	 * @param fileName path relative to the thumbnails directory
	 * @return the thumbnail file
	 */
	public File getThumbnailFile(String fileName) {
		return new File(getPicturesDir(), "thumbnails"+File.separator+fileName);
	}

	public void deleteDirectory(File directory) {
		deleteRecursively(directory, true);
	}

	/**
	 * Returns -1 for a non-folder; otherwise it counts plain files in the whole tree, queuing
	 * every other entry as a folder.
	 */
	public int countFiles(File directory) {
		if(!directory.isDirectory()){
			return -1;
		}
		int counter = 0;
		ArrayList<File> directorys = new ArrayList<File>();
		directorys.add(directory);
		for(int i=0;i<directorys.size();i++){
			for(File file : directorys.get(i).listFiles()){
				if(file.isFile()){
					counter++;
				}else{
					directorys.add(file);
				}
			}
		}
		return counter;
	}

	public File getUpdateDir() {
		File dir = new File(getAppDir(), "update");
		if(!dir.exists()){
			dir.mkdirs();
		}
		return dir;
	}

	public File getBackgroundFile(String fileName) {
		return new File(getPicturesDir(), "bg"+File.separator+fileName);
	}

    public File getLogDir() {
        File logDir = new File(getAppDir(), "logs");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        return logDir;
    }

    public File getMapFile(String fileName) {
		return new File(getPicturesDir(), "maps"+File.separator+fileName);
	}

    public File getDataDir() {
        return getSubdir("data");
    }

    public File getPersonFile(String fileName) {
        return new File(getPicturesDir(), "persons"+File.separator+fileName);
    }

    public File getEyecFile() {
        return new File(getDatabaseDir(true), "eyec.bin");
    }

    public File getLogoFile(String fileName) {
        return new File(getPicturesDir(), "logos"+File.separator+fileName);
    }

    public File getWebRoot() {
        return getSubdir("web");
    }

    public File getBrandFile(String fileName) {
        return new File(getPicturesDir(), "brands"+File.separator+fileName);
    }

    public File getPicsDir() {
        return getSubdir("pics");
    }

    public File getPressFile(String fileName) {
        return new File(getPicturesDir(), "press"+File.separator+fileName);
    }

    /**
     * Gives pics/<pictures version>; this level is not created here, and every picture-file getter
     * builds on it without checking that the file exists.
     */
    public File getPicturesDir() {
        return new File(getPicsDir(), getSourceId(PackType.PICTURES));
    }

    public File getPictureAdsFile(String fileName) {
        return new File(getPicturesDir(), "ads"+File.separator+fileName);
    }

    public File getProductFile(String fileName) {
        return new File(getPicturesDir(), "products"+File.separator+fileName);
    }
}
