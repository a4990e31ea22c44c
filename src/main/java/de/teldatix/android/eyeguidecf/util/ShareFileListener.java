/*
 * Handles the Send button of the export-finished dialog. It reaches the factory and context
 * through the export task's collector and calls shareFile. An IOException, thrown when the zip is
 * missing, is logged at SEVERE and the action stops there.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.DialogInterface;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

class ShareFileListener implements DialogInterface.OnClickListener {

	final NotesExportTask exportTask;
	final File file;

	ShareFileListener(NotesExportTask exportTask, File file) {
		this.exportTask = exportTask;
		this.file = file;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		try {
			exportTask.collector.factory.shareFile(file, exportTask.collector.context);
		} catch (IOException ex) {
			Logger.getLogger(DialogFactory.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
}
