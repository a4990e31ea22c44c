/*
 * Severities for AppLogger; only E also reaches the log file.
 */
package de.teldatix.android.eyeguidecf;

enum LogLevel {
	I,
	W,
	E
}
