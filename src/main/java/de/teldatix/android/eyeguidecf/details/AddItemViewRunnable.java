/*
 * Runnable that appends one prepared view from a list to a layout when it runs, so the insertion
 * can be posted to whichever thread or handler executes it.
 */
package de.teldatix.android.eyeguidecf.details;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * The Class AddItemViewRunnable.
 */
class AddItemViewRunnable implements Runnable {

	/** The host. */
	final ExhibitorDetailsFragment host;

	/** The index. */
	final int index;

	/** The layout. */
	final LinearLayout layout;

	/** The views. */
	final ArrayList views;

	AddItemViewRunnable(final ExhibitorDetailsFragment fragment,
			final LinearLayout l, final ArrayList views, final int index) {
		host = fragment;
		layout = l;
		this.views = views;
		this.index = index;
	}

	@Override
	public void run() {
		// The list entry is read only at run time and must be a View or the cast throws; an index
		// outside the list throws here, not in the constructor.
		layout.addView((View) views.get(index));
	}
}
