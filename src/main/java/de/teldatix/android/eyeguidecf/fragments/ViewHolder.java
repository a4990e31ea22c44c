/*
 * Keeps a suggestion row's title and info TextViews in the row's tag, so SuggestionAdapter can
 * reuse them without another findViewById.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.widget.TextView;

class ViewHolder {
	TextView titleView;
	TextView infoView;
	final SuggestionAdapter adapter;

	ViewHolder(final SuggestionAdapter a) {
		adapter = a;
	}
}
