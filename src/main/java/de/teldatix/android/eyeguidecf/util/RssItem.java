/*
 * Holds one parsed feed entry as raw strings; the getters turn a null title, description or
 * content into an empty string.
 */
package de.teldatix.android.eyeguidecf.util;

import java.util.Date;

public class RssItem {
	private final String title;
	private final String description;
	private final String link;
	private final String content;
	private final String pubDate;

	private boolean read;

	public RssItem(String title, String description, String link,
			String content, String pubDate) {
		this.title = title;
		this.description = description;
		this.link = link;
		this.content = content;
		this.pubDate = pubDate;
		read = false;
	}

	public Date getPubDate() {
		// A null or empty date string yields null without calling the parser; otherwise the result
		// is whatever AppUtils.parseDate returns for the text.
		return (pubDate == null || pubDate.isEmpty()) ? null : AppUtils.parseDate(pubDate);
	}

	public String getTitle() {
		return title != null ? title : "";
	}

	public String getDescription() {
		return description != null ? description : "";
	}

	public String getContent() {
		return content != null ? content : "";
	}
}
