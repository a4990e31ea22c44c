/*
 * Runnable that sets a given layout to visible when run, letting the change be posted to whichever
 * thread or handler executes it; host is never read.
 */
package de.teldatix.android.eyeguidecf.details;

import android.view.View;
import android.widget.LinearLayout;

/**
 * The Class ShowViewRunnable.
 */
class ShowViewRunnable implements Runnable {

	/** The host. */
	final ExhibitorDetailsFragment host;
	
	/** The layout. */
	final LinearLayout layout;

	ShowViewRunnable(final ExhibitorDetailsFragment fragment, final LinearLayout l) {
		host = fragment;
		layout = l;
	}

	@Override
	public void run() {
		layout.setVisibility(View.VISIBLE);

	}
}
