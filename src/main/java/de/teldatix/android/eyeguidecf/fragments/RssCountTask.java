/*
 * Fetches a value for each feed from RssFeeds in the background and keeps one entry per feed
 * index. A failing feed is logged and gets 0. On the main thread each value is passed to the host
 * web view as setRSSCount(index, value).
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.os.AsyncTask;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.update.RssFeeds;

import java.util.ArrayList;
import java.util.List;

final class RssCountTask extends AsyncTask {

    final WebPageFragment host;

    public RssCountTask(WebPageFragment parent) {
        super();
        host = parent;
    }

    protected Object collectRssCounts(Void... args) {
        List<Long> result = new ArrayList();
        final int feeds = RssFeeds.getInstance().getFeedCount();
        for (int i = 0; i < feeds; i++) {
            try {
                long feedUpdate = RssFeeds.getInstance().fetchFeed(i);
                result.add(feedUpdate);
            } catch (Exception ex) {
                AppLogger.logClassError(RssCountTask.class, ex);
                // Adding 0 keeps list positions aligned with feed indexes; if feed 1 of 3 fails,
                // the list is [a, 0, c].
                result.add(Long.valueOf(0L));
            }
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return collectRssCounts();
    }

    @Override
    protected void onPostExecute(Object rssCounts) {
        // Only a List result is used; null or an Exception result leaves the page unchanged.
        if (rssCounts == null || rssCounts instanceof Exception)
            return;
        List<Long> counts = (List<Long>) rssCounts;
        for (int i = 0; i < counts.size(); i++) {
            host.webView.loadUrl("javascript: setRSSCount(" + Integer.toString(i) + "," + Long.toString(counts.get(i)) + ");");
        }
    }

}
