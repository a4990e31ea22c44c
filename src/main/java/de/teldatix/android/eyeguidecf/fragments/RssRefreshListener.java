package de.teldatix.android.eyeguidecf.fragments;

import de.teldatix.android.eyeguidecf.update.RssFeeds;

class RssRefreshListener implements eu.erikw.d {
final RssViewerFragment fragment;
	RssRefreshListener(RssViewerFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void a() {
		if (fragment.feedUrl!=null) {
			RssFeeds.getInstance().clearCachedFeed(fragment.feedUrl);
			new PreloadTask(fragment).execute();
		}
	}
}
