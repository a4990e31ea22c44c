/*
 * Runs the collection step of the notes export. onPreExecute shows a spinner on the UI thread, and
 * doInBackground gathers the note ids for companies, talks and products from the database.
 * onPostExecute closes the spinner and passes a non-empty result to NotesExportTask; an empty
 * result is only logged. Because AsyncTask is used raw, the generic hooks cast to and from the
 * typed helpers.
 */
package de.teldatix.android.eyeguidecf.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;

import java.util.HashMap;
import java.util.Set;

@SuppressWarnings("rawtypes")
class NotesCollectorTask extends AsyncTask {

	/**
	 * Created in onPreExecute and dismissed in onNotesCollected; both run on the UI thread.
	 */
	ProgressDialog progressDialog;
	final DialogFactory factory;
	final Context context;
	
	NotesCollectorTask(DialogFactory factory, Context context) {
		this.factory = factory;
		this.context = context;
	}

	/**
	 * The export reads all three sets, so they are added together once any host has a note; an
	 * empty map means there is nothing to export.
	 */
	protected HashMap collectNotes(Void... v2s) {
		// Keys are host names from the app and values are Sets of note ids.
		final HashMap uriMap = new HashMap();
		final Set<String> companies = DatabaseManager.INSTANCE.findCompanyNoteIds();
		final Set<String> talks = DatabaseManager.INSTANCE.findTalkNoteIds();
		final Set<String> prods = DatabaseManager.INSTANCE.findProductNoteIds();
		if (!companies.isEmpty() || !talks.isEmpty() || !prods.isEmpty()) {
			uriMap.put(EyeGuideCFApp.getInstance().uriHostCompanies, companies);
			uriMap.put(EyeGuideCFApp.getInstance().uriHostTalks, talks);
			uriMap.put(EyeGuideCFApp.getInstance().uriHostProducts, prods);
		}
		
		return uriMap;
	}

	protected void onNotesCollected(final HashMap uriMap) {
		// The spinner is closed before branching, so it disappears even when there is nothing to
		// export.
		progressDialog.dismiss();
		if (!uriMap.isEmpty()) {
			new NotesExportTask(this, uriMap, context).execute(new Void[0]);
		} else {
			AppLogger.logInfo("Notes map is empty");
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The cast holds because startExport passes a Void[] array, which execute hands through
		// unchanged as the params array.
		return collectNotes((Void []) params);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onPostExecute(Object result) {
		onNotesCollected((HashMap) result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.setTitle(context.getString(R.string.loading_data_general));
		progressDialog.show();
	}
	
}
