/*
 * Reads an RSS stream with a pull parser into a list of RssItem objects. parse moves to the
 * channel element, readChannel builds one item per item element and skips every other child, and
 * readItem takes title, description, link, content:encoded and pubDate. Each field reader checks
 * the start tag, reads the text through readText and then checks the end tag. Encoded content is
 * also rewritten by fixLinks and percent-encoded.
 */
package de.teldatix.android.eyeguidecf.util;

import android.net.Uri;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RssParser {
	// We don't use namespaces
	private static final String namespace = null;

	/**
	 * Turns link markup into anchors, e.g. <link page>text</link> gets a quote before its '>'
	 * giving <link page">text</link>, then becomes <a href="page">text</a>.
	 */
	private String fixLinks(String content) {
		// removes "opens external window" text
		content = content.replaceAll(
				" - external-link-new-window \"Opens external link in new window\"",
				"");
		// adds " after the link portion of every link
		int idx = content.indexOf("<link");
		while (idx > -1) {
			// Searching from idx+3 skips the "<li" just found, so the '>' matched ends that
			// opening tag.
			final int end = content.indexOf(">", idx + 3);
			if (end > -1) {
				content = content.substring(0, end) + "\""
						+ content.substring(end, content.length());
			}
			// The inserted quote sits at end, so searching from there cannot match the same tag
			// again.
			idx = end > -1 ? content.indexOf("<link", end) : -1;
		}

		content = content.replaceAll("<link ", "<a href=\"");
		content = content.replaceAll("</link>", "</a>");

		return content;
	}

	/**
	 * Loops until the channel's own end tag: nested elements are fully consumed by readItem or
	 * skip, so the next END_TAG seen at this level belongs to channel.
	 */
	private List readChannel(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		List entries = new ArrayList();

		parser.require(XmlPullParser.START_TAG, namespace, "channel");

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				final String name = parser.getName();
				if (name.equals("item")) {
					entries.add(readItem(parser));
				} else {
					skip(parser);
				}
			}
		}

		return entries;
	}

	/**
	 * Child elements that are absent leave their field null, which RssItem maps to an empty
	 * string.
	 */
	private RssItem readItem(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		String title = null, desc = null, link = null, content = null, pubDate = null;

		parser.require(XmlPullParser.START_TAG, namespace, "item");

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("title")) {
					title = readTitle(parser);
				} else if (name.equals("description")) {
					desc = readDescription(parser);
				} else if (name.equals("link")) {
					link = readLink(parser);
				} else if (name.equals("content:encoded")) {
					content = readContent(parser);
				} else if (name.equals("pubDate")) {
					pubDate = readPubDate(parser);
				} else {
					skip(parser);
				}
			}
		}

		return new RssItem(title, desc, link, content, pubDate);
	}

	private String readTitle(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "title");
		final String title = readText(parser);
		parser.require(XmlPullParser.END_TAG, namespace, "title");

		return title;
	}

	private String readLink(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "link");
		final String link = readText(parser);
		parser.require(XmlPullParser.END_TAG, namespace, "link");

		return link;
	}

	private String readDescription(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "description");
		final String desc = readText(parser);
		parser.require(XmlPullParser.END_TAG, namespace, "description");

		return desc;
	}

	private String readPubDate(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "pubDate");
		final String pubDate = readText(parser);
		parser.require(XmlPullParser.END_TAG, namespace, "pubDate");

		return pubDate;
	}

	/**
	 * If the element has text, the text is returned and nextTag moves onto the closing tag so the
	 * caller's END_TAG check passes; for an empty element the first next() already lands on the
	 * end tag and "" is returned.
	 */
	private String readText(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		String result = "";

		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}

		return result;
	}

	private String readContent(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "content:encoded");
		// The text is link-fixed first and then percent-encoded with Uri.encode.
		final String content = Uri.encode(fixLinks(readText(parser)), "d");
		parser.require(XmlPullParser.END_TAG, namespace, "content:encoded");

		return content;
	}

	/**
	 * Consumes the current element and all its descendants by depth counting, e.g. <a><b/></a>:
	 * start b gives 2, end b gives 1, end a gives 0, leaving the parser on a's end tag.
	 */
	private void skip(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	/**
	 * The stream is closed in every case, including when parsing throws.
	 */
	public List parse(InputStream in) throws IOException,
			XmlPullParserException {
		try {
			final XmlPullParser parser = Xml.newPullParser();

			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);

			// The first nextTag reaches the root element and the second reaches its first child
			// element; readChannel's require throws if that child is not channel.
			parser.nextTag();
			parser.nextTag();

			return readChannel(parser);
		} finally {
			in.close();
		}
	}
}
