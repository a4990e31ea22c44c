/*
 * Describes one tab: the URI it opens, an optional fallback URI, which pane it starts in, its id,
 * label and extras, and its locked and visible flags. The constructors chain from the longest down
 * to the two-argument one. Equality and hashing use only the URI and the start pane.
 */
package de.teldatix.android.eyeguidecf.data.model.navigation;

import android.net.Uri;
import android.os.Bundle;

public class TabState extends BaseTabState {
	private Uri uri, fallbackUri;
	private boolean startLeft;
	private int position;
	private String label, tabId;
	private Bundle extras;
	private boolean locked, visible;
	/**
	 * Sets uri, startLeft, tabId and locked through the four-argument constructor, then adds the
	 * fallback URI.
	 */
	public TabState(Uri u, Uri fu, boolean left, String tId, boolean lock) {
		this(u,left,tId,lock);
		fallbackUri = fu;
	}

	/**
	 * Here locked and visible stay false, position stays 0 and the remaining fields stay null.
	 */
	public TabState(Uri u, boolean left) {
		uri = u;
		startLeft = left;
	}

	public TabState(Uri u, boolean left, String tId) {
		this(u, left);
		tabId = tId;
	}
	
	public TabState(Uri u, boolean left, String tId, boolean lock) {
		this(u, left, tId);
		locked = lock;
	}


	public void setFallbackUri(Uri uri) {
		fallbackUri = uri;
	}

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}
	
	public void setLabel(String lbl) {
		label = lbl;
	}
	
	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean isStartLeft() {
		return startLeft;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isVisible() {
		return visible;
	}

	public Uri getUri() {
		return uri;
	}

	public Uri getFallbackUri() {
		return fallbackUri;
	}
	
	public String getTabId() {
		return tabId;
	}
	
	public String getLabel() {
		return label;
	}
	
	public Bundle getExtras() {
		return extras;
	}

	/**
	 * Two states are equal when they have the same URI and the same start pane; tabId, label,
	 * locked and extras are ignored. A null URI on the other object makes the result false.
	 */
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && (o instanceof TabState)) {
			TabState other = (TabState) o;
			if (other.getUri() != null && other.getUri().equals(uri) && other.isStartLeft() == startLeft) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Example: a URI hashing to 5 with startLeft true gives (5 + 91) * 13 + 1 = 1249. A null URI
	 * gives 1183, or 1184 when startLeft is true.
	 */
	public int hashCode() {
		int hc = (uri != null ? uri.hashCode() : 0) + 91;
		return hc * 13 + (startLeft ? 1 : 0);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("uri ");
		sb.append(uri);
		sb.append(" *** ");
		sb.append("tabId ");
		sb.append(tabId);
		sb.append(" *** ");
		sb.append("startLeft ");
		sb.append(startLeft);
		sb.append(" ");
		sb.append("pos ");
		sb.append(position);
		sb.append(" ");
		return sb.toString();
	}

}
