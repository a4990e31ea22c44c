/*
 * Runs the fragment's loadEvents on a background thread, then, on the UI thread, redraws the
 * events through renderEvents if the fragment's events list is set.
 */
package de.teldatix.android.eyeguidecf.agenda;

import android.os.AsyncTask;

class LoadEventsTask extends AsyncTask<Void, Void, Void> {

    final AgendaFragment fragment;

    LoadEventsTask(AgendaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        fragment.loadEvents();
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        onEventsLoaded(result);
    }

    protected void onEventsLoaded(final Void result) {
        if (fragment.events != null) {
            fragment.renderEvents();
        }
    }
}
