package de.teldatix.android.eyeguidecf.details;

import android.view.View;

import de.teldatix.android.eyeguidecf.data.model.Talk;
import de.teldatix.android.eyeguidecf.util.CalendarUtils;

/**
 * Time button of an exhibitor talk: adds the talk to the calendar.
 */
class SessionTimeListener implements View.OnClickListener {
    
    /** The host. */
    final ExhibitorDetailsFragment host;
    
    /** The item. */
    final Talk item;

    /**
     * Each time button gets its own listener bound to one talk, so no lookup is needed at click
     * time.
     */
    SessionTimeListener(final ExhibitorDetailsFragment fragment, final Talk talk) {
	host = fragment;
	item = talk;
    }

    @Override
    public void onClick(View v) {
	// Adds this talk to the calendar using the host's activity as context.
	CalendarUtils.addToCalendar(host.getActivity(), this.item);
    }
}
