package de.teldatix.android.eyeguidecf.fragments;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import de.teldatix.android.eyeguidecf.AppLogger;

/**
 * Loads favorites off the UI thread, with loading dialog 1 shown for the duration.
 */
class FavoritesLoadTask extends AsyncTask {

    final FavoritesFragment owner;
    List results = new ArrayList();

    FavoritesLoadTask(final FavoritesFragment fragment) {
        owner = fragment;
    }

    /**
     * Exceptions are logged rather than thrown so onPostExecute still runs and the dialog is
     * dismissed; the result is always null, since the fragment keeps the cursor itself.
     */
    protected Cursor loadInBackground(String... url) {
        try {
            owner.preload();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return null;
    }

    /**
     * Runs on the UI thread after {@link #loadInBackground}. Hides the
     * loading dialog and calls back into the fragment.
     *
     * @param cache The result from {@link #loadInBackground}.
     */

    protected void onLoadFinished(Cursor cache) {
        owner.getActivity().dismissDialog(1);

        owner.onPreloadComplete();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadInBackground();
    }

    @Override
    protected void onPostExecute(Object o) {
        onLoadFinished((Cursor) o);
    }

    @Override
    protected void onPreExecute() {
        owner.getActivity().showDialog(1);
    }
}
