/*
 * Shows one RSS feed as a pull-to-refresh list and opens a clicked entry as generated HTML through
 * a webview URI. The feed is chosen by an index in the fragment URI. preload reads it from the
 * RssFeeds cache or fetches it on a miss, and onPreloadComplete binds it to an RssAdapter.
 * Pull-to-refresh and the reload menu item both clear the cache entry and start a new PreloadTask.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.update.RssFeeds;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.IntentFactory;
import de.teldatix.android.eyeguidecf.util.RssItem;

import eu.erikw.PullToRefreshListView;

import java.net.URL;
import java.util.List;

public class RssViewerFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Package-private because RssRefreshListener reads it. It is null when the URI has no usable
	 * feed index.
	 */
	URL feedUrl;
	private List items;
	private PullToRefreshListView listView;
	private RssAdapter adapter;

	@Override
	protected boolean showsLoadingDialog() {
		return true;
	}

	@Override
	protected void preload() {
		try {
			// first, just return cached feed
			items = RssFeeds.getInstance().getCachedFeed(feedUrl);
			// Only a cache miss calls fetchFeed, and the cache is read again afterwards. Any
			// exception is only logged, so items keeps the value of the last read that succeeded.
			if (items==null) {
				RssFeeds.getInstance().fetchFeed(feedUrl);
			}
			items = RssFeeds.getInstance().getCachedFeed(feedUrl);
		} catch (Exception ex) {
			AppLogger.logClassError(RssViewerFragment.class, ex);
		}
	}

	@Override
	protected void onPreloadComplete() {
		// When nothing was loaded, the list stays unbound, but onRefreshComplete still runs to end
		// the refreshing state.
		if (items!=null) {
			RssFeeds.getInstance().markFeedRead(feedUrl);
			adapter = new RssAdapter(this, getActivity(), R.layout.text_view, items);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
		listView.onRefreshComplete();
	}

	@Override
	protected boolean needsPreload() {
		return true;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_rss_viewer, container, false);

		if (uri!=null) {
			try {
				// Example: an index parameter of "2" gives getFeedUrl(2). A non-numeric value
				// throws NumberFormatException, which is logged and leaves feedUrl null.
				String s = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamRssFeedIndex);
				if ((s!=null) && !s.isEmpty()) {
					feedUrl = RssFeeds.getInstance().getFeedUrl(Integer.parseInt(s));
				}
			} catch (Exception ex) {
				AppLogger.logClassError(RssViewerFragment.class, ex);
			}
		}

		listView = (PullToRefreshListView) view.findViewById(R.id.rss_viewer_list);
		listView.setTextPullToRefresh(getString(R.string.rss_pull_to_refresh));
		listView.setTextRefreshing(getString(R.string.rss_refreshing));
		listView.setTextReleaseToRefresh(getString(R.string.rss_release_to_refresh));
		listView.setOnRefreshListener(new RssRefreshListener(this));

		return view;
	}


	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.default_menu_reload) {
			if (feedUrl!=null) {
				RssFeeds.getInstance().clearCachedFeed(feedUrl);
				new PreloadTask(this).execute();
			}
			// The reload item counts as handled even when there is no feed to reload.
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The page is an H1 with the HTML-escaped, trimmed title, then a paragraph with the
		// escaped date, then the item content as it is.
		RssItem item = (RssItem)items.get(position);
		String html = "<H1>"+TextUtils.htmlEncode(item.getTitle().trim())+"</H1><P>"+ TextUtils.htmlEncode(String.valueOf(AppUtils.formatDateTime(item.getPubDate(), true)))+"</P>"+item.getContent();
		Uri uri = IntentFactory.webviewUri(html, "UTF-8", item.getTitle());
		listener.openLink(uri, false);
	}

}
