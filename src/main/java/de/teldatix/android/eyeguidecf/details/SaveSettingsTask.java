/*
 * Saves the remind-share choice from the checkbox in the background, then shares the product's
 * note images on the UI thread. Activity dialog 1 is shown in onPreExecute and dismissed in
 * onSaveFinished around the save.
 */
package de.teldatix.android.eyeguidecf.details;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

class SaveSettingsTask extends AsyncTask<Void, Void, Void> {
    final SaveSettingsListener listener;

    SaveSettingsTask(SaveSettingsListener settingsListener) { listener = settingsListener; }

    protected Void saveSettings(Void... params) {
        SharedPreferences.Editor editor = listener.fragment.getActivity().getSharedPreferences(
                "TalkDetailsPrefs", Activity.MODE_PRIVATE).edit();
        // The checkbox inverts the flag: checked stores false, unchecked stores true, both in the
        // fragment and under "remindShare" in the private "TalkDetailsPrefs" file.
        listener.fragment.remindShare = !listener.checkBox.isChecked();
        editor.putBoolean("remindShare", listener.fragment.remindShare);
        // commit writes synchronously, which is acceptable here because this runs off the UI
        // thread.
        editor.commit(); return null;
    }

    /**
     * Sharing starts only after the preference has been written.
     */
    protected void onSaveFinished(Void data) { super.onPostExecute(data);
        listener.fragment.getActivity().dismissDialog(1);
        listener.fragment.shareNoteImages(listener.fragment.product);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return saveSettings(params);
        }

    @Override
    protected void onPostExecute(Void result) {
        onSaveFinished(result);
    }

    @Override
    protected void onPreExecute() { super.onPreExecute();
        listener.fragment.getActivity().showDialog(1);  }


}
