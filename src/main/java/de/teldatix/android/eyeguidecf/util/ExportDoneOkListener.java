/*
 * Closes the export-finished dialog on Ok through cancel(), which for a dialog also dismisses it.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.DialogInterface;

class ExportDoneOkListener implements DialogInterface.OnClickListener {

	final NotesExportTask exportTask;

	ExportDoneOkListener(NotesExportTask exportTask) {
		this.exportTask = exportTask;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
