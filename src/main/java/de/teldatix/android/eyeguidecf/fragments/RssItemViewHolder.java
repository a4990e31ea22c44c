/*
 * Caches the three TextViews of one feed row so that recycled rows skip the view lookups.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.widget.TextView;

class RssItemViewHolder {
	TextView titleView;
	TextView descView;
	TextView dateView;
	
final RssAdapter adapter;
	RssItemViewHolder(RssAdapter adapter) {
		this.adapter = adapter;
	}
}
