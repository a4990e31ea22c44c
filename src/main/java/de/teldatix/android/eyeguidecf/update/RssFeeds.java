package de.teldatix.android.eyeguidecf.update;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.RssItem;
import de.teldatix.android.eyeguidecf.util.RssParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Load RSS feeds.
 */
public final class RssFeeds {
	
	private static RssFeeds instance = null;

	/**
	 * Maps the feed URL string to its parsed item list; a successful fetch replaces the entry.
	 */
	private final Map feedCache;

	private RssFeeds() {
		super();
		this.feedCache = new HashMap();
	}

	/**
	 * Get instance of RssFeeds.
	 * 
	 * @return RssFeeds instance
	 */
	public static RssFeeds getInstance() {
		if (instance == null)
			instance = new RssFeeds();
		
		return instance;
	}
	
	private byte[] readStream(InputStream source) throws IOException {
		
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		int numRead;
		// Reads in 16 KB chunks until end of stream.
		byte[] data = new byte[16384];
		 
		while ((numRead = source.read(data, 0, data.length)) != -1) {
		  buffer.write(data, 0, numRead);
		}
		 
		buffer.flush();
		
		return buffer.toByteArray();
	}

	/**
	 * Load RSS feed from predefined URL. If the feed can be loaded, the items
	 * are added to the cache.
	 * 
	 * @param index Index of URL.
	 * @return number of unread items in the feed.
	 */
	@SneakyThrows
	public long fetchFeed(int index) {
		
		URL rssUrl = this.getFeedUrl(index);
		if (rssUrl != null) {
			return this.fetchFeed(rssUrl);
		} else {
			// Thrown undeclared through SneakyThrows when the index is out of range, no feeds are
			// configured or the URL is malformed.
			throw new Exception("Feed URL for index(" + Integer.toString(index) + ") does not exists!");
		}
	}

	/**
	 * Load RSS feed from URL. If the feed can be loaded, the items are added to
	 * the cache.
	 * 
	 * @param rssUrl
	 *            Feed URL
	 * @return number of unread items in the feed.
	 */
	public long fetchFeed(URL rssUrl) throws IOException, XmlPullParserException {
		
		long newItems = 0;
		
		try {
			
			URLConnection connection = rssUrl.openConnection();
			byte[] data;
			// The whole body is read into memory before parsing; the stream is closed even when
			// reading fails.
			try (InputStream in = connection.getInputStream()) {
				data = this.readStream(in);
			}
			
			RssParser parser = new RssParser();
			List items = parser.parse(new ByteArrayInputStream(data));
			
			// The key is per feed, "rss_req_<url>". Absent means the feed was never marked read,
			// so every item counts as new.
			String lastRead = EyeGuideCFApp.getInstance().getPref("rss_req_" + rssUrl.toString(), (String)null); 
	
			if (lastRead == null) {
				newItems = items.size();
			} else {
				long lastReadTimestamp = AppUtils.parseTimestampMillis(lastRead);
				for (RssItem aItem : (List<RssItem>)items) {
					Date tsdate = aItem.getPubDate();
					// Items without a publication date never count as new.
					if (tsdate != null) {
						// The item date goes through the same compact timestamp format as the
						// stored marker before comparing.
						String ts = AppUtils.formatCompactTimestamp(tsdate);
						long itemTimestamp = AppUtils.parseTimestampMillis(ts);
						// Only items strictly later than the marker count.
						if (itemTimestamp > lastReadTimestamp) {
							newItems++;
						}
					}
				}
			}
			
			// The cache is only updated when both download and parse succeed.
			this.feedCache.put(rssUrl.toString(), items);
		
		} catch(final Exception exception) {
			// Logged and then rethrown to the caller.
			AppLogger.logClassError(RssFeeds.class, exception);
			throw exception;
		}
		
		return newItems;
	}
	
	/**
	 * Get number of predefined feeds.
	 * 
	 * @return Number of feeds 
	 */
	public int getFeedCount() {
		
		int feedCount = 0;		
		// "rssFeeds" is expected to be an array of URL strings; if it is missing the count is 0.
		Object[] urls = (Object[])EyeGuideCFApp.getInstance().getUiConfig().get("rssFeeds");
		if (urls != null)
			feedCount = urls.length;
		
		return feedCount;
	}

	/**
	 * Get URL of feed from array of configured feeds. Returns null if feed is not available.
	 * 
	 * @param index Index
	 * @return feed URL
	 */
	public URL getFeedUrl(int index) {
		
		URL urlObject = null;
		
		Object[] urls = (Object[])EyeGuideCFApp.getInstance().getUiConfig().get("rssFeeds");
		// An out-of-range index or a malformed URL gives null.
		if (urls != null && index >= 0 && index < urls.length) {
			try {
				urlObject = new URL((String)urls[index]);
			} catch (MalformedURLException exception) {
				AppLogger.logClassError(RssFeeds.class, exception);
			}
		}
		
		return urlObject;
	}
	
	/**
	 * Get cached feed items.
	 * 
	 * @param rssUrl	feed URL
	 * @return feed items
	 */
	public List getCachedFeed(URL rssUrl) {
		
		// Returns null for a feed that has not been fetched or was cleared.
		return (List)this.feedCache.get(rssUrl.toString());
	}
	
	/**
	 * Delete feed from cache.
	 * 
	 * @param rssUrl	Feed URL
	 */
	public void clearCachedFeed(URL rssUrl) {
		
		this.feedCache.remove(rssUrl.toString());
	}

	/**
	 * Save current time as point of last feed access. Can be used to identify
	 * new or unread feed items.
	 * 
	 * @param rssUrl feed URL
	 */
	public void markFeedRead(URL rssUrl) {
		
		// The marker is the current time, so only items published after this call count as new on
		// the next fetch.
		EyeGuideCFApp.getInstance().setPref("rss_req_" + rssUrl.toString(), AppUtils.getCurrentTimestamp());
	}

}
