/*
 * Writes each error entry, a bracketed timestamp line followed by the message, to log.txt in the
 * log directory. It appends until the file reaches the size limit, then starts over with the new
 * entry alone.
 */
package de.teldatix.android.eyeguidecf;

import java.io.File;

import de.teldatix.android.eyeguidecf.util.AppUtils;

public final class LogFile {
	
	private final long maxSize;
	private final StringBuilder buffer;
	
	public LogFile(long sizeLimit) {
		maxSize = sizeLimit;
		buffer = new StringBuilder();
	}
	
	public synchronized void appendEntry(String message) {
		if (buffer.length() != 0) {
			buffer.delete(0, buffer.length());
		}
		
		buffer.append("[");
		buffer.append(AppUtils.formatDateWithSeparators("-", ":"));
		buffer.append("]");
		buffer.append("\r\n");
		buffer.append(message);
		buffer.append("\r\n");
		
		try {
		    File logFile = new File(FileStorage.INSTANCE.getLogDir(), "log.txt");
		    
		    // E.g. with the 1 MiB limit, a file already at 1048576 bytes is overwritten by this
		    // entry alone.
		    boolean append = false;
		    
		    // start a new file once the size limit is reached (0 means no limit)
		    if (logFile.exists() && (maxSize == 0 || logFile.length() < maxSize)) {
		    	append = true;
		    }
		    
		    FileStorage.INSTANCE.writeBytes(logFile, buffer.toString().getBytes(), append);
		    
		} catch (Exception e) {
			// do nothing
		}
	}
}
