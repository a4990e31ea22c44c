/*
 * Background task started from the share reminder dialog: before running it shows activity dialog
 * 1, off the UI thread it stores the reminder flag, and back on the UI thread it hides dialog 1
 * and shares the exhibitor's note images.
 */
package de.teldatix.android.eyeguidecf.details;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * The Class ShareReminderTask.
 */
class ShareReminderTask extends AsyncTask<Void, Void, Void> {
    
    /** The parent. */
    final ShareReminderListener parent;

    ShareReminderTask(final ShareReminderListener aListener) {
	parent = aListener;
    }

    /**
     * Stores whether the share reminder should be shown again.
     */
    protected Void saveInBackground(Void... foo) {

	SharedPreferences.Editor edit = parent.context.getSharedPreferences(
                        "TalkDetailsPrefs",
		        Context.MODE_PRIVATE).edit();

	// A ticked box means do not remind again, so the flag is stored negated and copied into the
	// fragment from the worker thread.
	parent.host.autoShow = !parent.checkBox.isChecked();
	edit.putBoolean("remindShare", parent.host.autoShow);
	edit.commit();

	return null;

    }

    /**
     * Hides the progress dialog and continues with sharing.
     */
    protected void finishSave(Void result) {
	super.onPostExecute(result);
	parent.host.getActivity().dismissDialog(1);
	parent.host.shareNoteImages(parent.host.exhibitor);

    }

    @Override
    protected Void doInBackground(Void... params) {
	// The AsyncTask hooks only delegate to saveInBackground and finishSave.
	return saveInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
	finishSave(result);
    }

    @Override
    protected void onPreExecute() {
	super.onPreExecute();
	// Dialog id 1 is shown here and dismissed in finishSave, so both must use the same id.
	parent.host.getActivity().showDialog(1);

    }
}
