/*
 * Builds the notes export dialog and shares the finished zip file. createDialog keeps the given
 * context and opens the preferences. It then builds one of two dialogs: a list of export choices,
 * handled by ExportChoiceListener, when AppConfig.exportOptionsEnabled is non-empty, or otherwise
 * a confirm/cancel message handled by ExportConfirmListener and ExportCancelListener. exportNotes
 * starts NotesCollectorTask, which hands its result to NotesExportTask. Its Send button then calls
 * back into shareFile through ShareFileListener.
 */
package de.teldatix.android.eyeguidecf.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import org.apache.commons.lang3.StringUtils;
import de.teldatix.android.eyeguidecf.AppConfig;
import de.teldatix.android.eyeguidecf.bau2015.R;

import java.io.File;
import java.io.IOException;

/**
 * Creates the notes export dialog and shares the exported file.
 */
public enum DialogFactory {

	INSTANCE;
	private boolean busy = false;
	private SharedPreferences prefs = null;
	private AsyncTask task = null;
	private Context context;

	final void exportLocal() {
	}

	final void shareFile(final File file, final Context context) throws IOException {
		
		// A missing file ends here with an IOException, before any intent is built;
		// ShareFileListener catches and logs it.
		if (!file.exists()) {
			throw new IOException(file.toString() + " not found");
		}
		
		final Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("application/zip");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + context.getString(R.string.notes_general));
		
		// The chooser lets the user pick the receiving app, and the activity is started from the
		// caller's context.
		context.startActivity(Intent.createChooser(share, context.getString(R.string.notes_share_export)));
	}
	
	final void exportNotes(final Context context) {
		startExport(context);
	}

	private void startExport(final Context context) {
		// Each export needs a fresh task, because an AsyncTask instance can be executed only once.
		new NotesCollectorTask(this, context).execute(new Void[0]);
	}

	public Dialog createDialog(final Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("de.teldatix.android.eyeguidecf.ifh_preferences", Context.MODE_MULTI_PROCESS);
		AlertDialog exportDialog = null;

		// StringUtils.isEmpty treats both null and "" as empty, so either value leads to the plain
		// confirmation dialog.
		if (!StringUtils.isEmpty(AppConfig.exportOptionsEnabled)) {
			AlertDialog.Builder mainExportDialogs = new AlertDialog.Builder(context);
			mainExportDialogs.setTitle(R.string.choose_general);
			// Row indexes of the choice list are passed to ExportChoiceListener as its which
			// argument.
			mainExportDialogs.setItems(R.array.exportMainOptions, new ExportChoiceListener(this, context));
			exportDialog = mainExportDialogs.create();
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.export_notes_msg)
					.setPositiveButton("Ok",
							new ExportConfirmListener(this, context))
							.setNegativeButton(R.string.cancel_text, new ExportCancelListener(this));
			exportDialog = builder.create();
		}
		return exportDialog;
	}

}
