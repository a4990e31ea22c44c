/*
 * On pull-to-refresh, drops the cached copy of the fragment's feed and starts a new PreloadTask
 * for the fragment. Without a feed URL it does nothing.
 */
package de.teldatix.android.eyeguidecf.fragments;

import de.teldatix.android.eyeguidecf.update.RssFeeds;

class RssRefreshListener implements eu.erikw.PullToRefreshListView.OnRefreshListener {
final RssViewerFragment fragment;
	RssRefreshListener(RssViewerFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onRefresh() {
		if (fragment.feedUrl!=null) {
			RssFeeds.getInstance().clearCachedFeed(fragment.feedUrl);
			new PreloadTask(fragment).execute();
		}
	}
}
