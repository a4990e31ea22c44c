/*
 * Refreshes the favorites counts off the main thread. doInBackground has the fragment query the
 * database into its count fields and logs how long that took. onPostExecute, which AsyncTask runs
 * on the main thread afterwards, pushes those fields into the page. The fragment's count fields
 * are the only link between the two steps.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.os.AsyncTask;
import android.webkit.WebView;

import de.teldatix.android.eyeguidecf.AppLogger;

class FavCountTask extends AsyncTask {
    final private FavoritesHomeFragment fragment;
    private WebView webView;

    public FavCountTask(FavoritesHomeFragment fragment, WebView webView) {
        super();
        this.fragment = fragment;
        this.webView = webView;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        long time = System.currentTimeMillis();
        AppLogger.logInfo("FavCounter start");
        fragment.loadCounts();
        // Per-type values are logged only when the fragment's static debug flag is set; the start
        // and end lines are logged every time.
        if (FavoritesHomeFragment.debugLog) {
            AppLogger.logInfo("compInc " + fragment.companyCount + " compComp " + fragment.companyComp);
            AppLogger.logInfo("talkInc " + fragment.talkCount + " talkComp " + fragment.talkComp);

            AppLogger.logInfo("bookInc " + fragment.bookmarkCount + " bookComp " + fragment.bookmarkComp);
        }
        AppLogger.logInfo("FavCounter back end " + (System.currentTimeMillis() - time));
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (webView != null) {
            fragment.renderCounts(webView);
            AppLogger.logInfo("set fav count");
            webView.invalidate();
        }
    }
}
