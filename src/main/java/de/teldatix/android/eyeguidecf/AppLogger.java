/*
 * Static facade that writes app messages to Android's log under one tag, each prefixed with its
 * level name; errors also go to a LogFile that restarts at 1 MiB. A lazily created singleton owns
 * that LogFile. Every public method is static synchronized, so creating the singleton and logging
 * share the class lock. Error helpers add the exception's text and an indented stack trace.
 */
package de.teldatix.android.eyeguidecf;

import android.text.TextUtils;
import android.util.Log;

public final class AppLogger {
	
	private static AppLogger instance = null;
	private final LogFile logFile = new LogFile(1024 * 1024);

    private AppLogger() {
		
	}
	
	/**
	 * Not synchronized itself, but it is only called from methods that hold the class lock.
	 */
	private static AppLogger getInstance() {
		if (instance == null) {
			instance = new AppLogger();
		}
		
		return instance;
	}
	
	private String levelName(LogLevel l) {
		switch (l) {
		case I:
			return "INFO";
		case W:
			return "WARNING";
		case E:
			return "ERROR";
		}
		
		return "";
	}
	
	private void log(LogLevel level, String message) {
		
		switch (level) {
		case I:
			Log.i("eyeguideCF", levelName(level) + "\r\n" + message);
			break;
		case W:
			Log.w("eyeguideCF", levelName(level) + "\r\n" + message);
			break;
		case E:
			Log.e("eyeguideCF", levelName(level) + "\r\n" + message);
			break;
		}
		
		// only errors are written to the log file
		if (level == LogLevel.E) {
			logFile.appendEntry(message);
		}
	}
	
	/**
	 * Uses the fully qualified name here; logClassMessage uses the simple name.
	 */
	public static synchronized void logClassError(Class c, Exception ex) {
		logError("Source -> " + c.getName(), ex);
	}
	
	public static synchronized void logClassMessage(Class c, String message) {
		logInfo("Source -> " + c.getSimpleName() + "\r\n" + message);
	}
	
	public static synchronized void logException(Exception ex) {
		logError("", ex);
	}
	
	public synchronized static void logInfo(String message) {
		getInstance().log(LogLevel.I, message);
	}
	
	public static synchronized void logError(String message, Exception ex) {
		getInstance().log(LogLevel.E, message + "\r\n" + ex.toString() + "\r\n" + stackTraceOf(ex));
	}
	
	/**
	 * A null or empty message is dropped even when condition is true.
	 */
	public static synchronized void logInfoIf(String message, boolean condition) {
		if( condition && !TextUtils.isEmpty(message)) {
			getInstance().log(LogLevel.I, message);
		}
	}
	
	/**
	 * One frame per line, indented by seven spaces and ended with CRLF.
	 */
	private static String stackTraceOf(Exception ex) {
		StringBuilder sb = new StringBuilder();
		
		for (final StackTraceElement element : ex.getStackTrace()) {
			sb.append("       ").append(element.toString()).append("\r\n");
		}
		
		return sb.toString();
	}
	
	public static synchronized void logWarning(String message) {
		getInstance().log(LogLevel.W, message);
	}
}
