package de.teldatix.android.eyeguidecf.util;

import android.content.DialogInterface;

/**
 * Closes the result dialog; the task reference is not used.
 */
class CancelExportListener implements DialogInterface.OnClickListener {

	final NotesExportTask exportTask;

	CancelExportListener(NotesExportTask exportTask) {
		this.exportTask = exportTask;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
