/*
 * Runs the fragment's preload() on a background thread and returns any Exception it throws as the
 * task result. onPostExecute then sends the result on the main thread to onPreloadFailed when it
 * is non-null, otherwise to onPreloadSuccess.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.os.AsyncTask;

public final class PreloadTask extends AsyncTask {

    final BaseFragment fragment;

    public PreloadTask(BaseFragment parent) {
        fragment = parent;
    }

    protected Exception runPreload(Object... args) {
        Exception res = null;
        try {
            fragment.preload();
        } catch (Exception ex) {
            res = ex;
        }
        return res;
    }

    protected void onResult(Exception ex) {
        if (ex != null)
            fragment.onPreloadFailed(ex);
        else
            fragment.onPreloadSuccess();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runPreload((Object[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onResult((Exception)result);
    }
}
