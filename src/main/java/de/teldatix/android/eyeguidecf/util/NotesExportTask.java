/*
 * Reports the finished notes zip once ExportZipTask is done. After the superclass's
 * dismissProgress, a positive result shows a non-cancelable dialog with the file path and size. Ok
 * closes it, and Send shares the file through ShareFileListener. The collector supplies the
 * context, and through it the factory.
 */
package de.teldatix.android.eyeguidecf.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import de.teldatix.android.eyeguidecf.activities.asynctasks.ExportZipTask;
import de.teldatix.android.eyeguidecf.bau2015.R;

import java.io.File;
import java.util.HashMap;

class NotesExportTask extends ExportZipTask {

	final NotesCollectorTask collector;
	
	NotesExportTask(NotesCollectorTask collector, HashMap uriMap, Context context) {
		super(uriMap, context);
		this.collector = collector;
	}
	
	@Override
	protected void dismissProgress(Long result) {
		super.dismissProgress(result);
		// A result of zero or less shows no dialog.
		if (result > 0L) {
			// The name is the app name with '/' replaced by '_' plus ".zip", placed in the
			// external storage root; the dialog appears only if such a file exists.
			File file = new File(Environment.getExternalStorageDirectory(), collector.context.getString(R.string.app_name).replaceAll("/", "_") + ".zip");
			if (file.exists()) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(collector.context);
				// Size uses long division by 1000, so a result of 2,499 is shown as 2kb.
				builder.setMessage(collector.context.getString(R.string.notes_export_finished_location) + " " + file.toString() + "\n\n" +
						collector.context.getString(R.string.notes_export_finished_size) + " " + (result / 1000) + "kb")
						.setCancelable(false)
						.setPositiveButton("Ok", new ExportDoneOkListener(this))
						.setNegativeButton(collector.context.getString(R.string.send_general), new ShareFileListener(this, file))
						.setTitle(R.string.notes_export_finished_title);
				final AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
	
}
