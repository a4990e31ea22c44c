/*
 * Shares a note's picture files and its stored note text through an Android send intent.
 * onPreExecute shows an indeterminate progress dialog. doInBackground collects file URIs for the
 * note's picture paths and loads its note text. onPostExecute builds an ACTION_SEND_MULTIPLE
 * intent from both, starts it and dismisses the dialog. The note and shareText fields carry data
 * from the background step to the UI step.
 */
package de.teldatix.android.eyeguidecf.details;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.Flaggable;

import java.io.File;
import java.util.ArrayList;

class ShareNotesTask extends AsyncTask {
	final NoteDetailBase activity;
	final ProgressDialog progressDialog;
	private String shareText = "";
	private Flaggable note = null;

	ShareNotesTask(NoteDetailBase fragment, ProgressDialog pdlg) {
		activity = fragment;
		progressDialog = pdlg;
	}

	/**
	 * Only the first argument is used. The note is kept so sendShare can build the subject line.
	 */
	protected ArrayList collectShareUris(Flaggable... args) {

		note = (Flaggable) args[0];
		ArrayList uris = new ArrayList();
		String[] paths = DatabaseManager.INSTANCE.getPicNotePaths(note);

		for (String p : paths) {
			File f = new File(p);
			Uri u = Uri.fromFile(f);
			uris.add(u);
		}

		if (note != null)
			shareText = DatabaseManager.INSTANCE.getNoteForRef(note);

		return uris;
	}

	protected void sendShare(ArrayList uris) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		if (note != null) {
			String title = activity.getActivity().getString(R.string.app_name) + " "
					+ activity.getActivity().getString(R.string.notes_edit_title) + " "
					+ note.getName(); //$NON-NLS-1$
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			// The subject is set whenever a note was given, but the text extra is added only if
			// stored note text exists.
			if (!TextUtils.isEmpty(shareText))
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		}
		shareIntent.setType("image/jpg"); //$NON-NLS-1$
		activity.getActivity().startActivity(shareIntent);
		progressDialog.dismiss();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return collectShareUris((Flaggable[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		sendShare((ArrayList) result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog.setIndeterminate(true);
		String mess = activity.getActivity().getString(R.string.loading_data_general);
		progressDialog.setMessage(mess);
		progressDialog.show();
	}
}
