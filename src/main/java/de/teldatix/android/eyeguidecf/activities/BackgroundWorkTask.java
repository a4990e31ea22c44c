/*
 * Runs the activity's preload step off the main thread and reports back. doInBackground calls
 * performWork, which turns any Exception into a return value. onPostExecute passes that value to
 * onWorkDone, which calls onPreloadFailed on an exception and finishPreload otherwise.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.os.AsyncTask;

public final class BackgroundWorkTask extends AsyncTask {
    final BaseActivity activity;

    public BackgroundWorkTask(BaseActivity activity) {
        this.activity = activity;
    }

    // Returns the exception thrown by the work, or null on success.
    protected Exception performWork(Object... params) {
        try {
            this.activity.onPreloadBackground();
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    protected void onWorkDone(Exception exception) {
        if (exception != null) {
            this.activity.onPreloadFailed(exception);
        } else {
            this.activity.finishPreload();
        }
    }

    @Override // android.os.AsyncTask
    protected Object doInBackground(Object[] objArr) {
        return performWork(objArr);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Object obj) {
        // A null result means success; the cast holds because performWork only returns an
        // Exception or null.
        onWorkDone((Exception) obj);
    }
}
