/*
 * Stages reported with progress: INIT from InitTask, DOWNLOAD and UPDATE from UpdateTask.
 */
package de.teldatix.android.eyeguidecf.update;

public enum UpdateStage {
	
	INIT, DOWNLOAD, UPDATE

}
