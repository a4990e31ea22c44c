/*
 * Click handler for one event view: opens the link of the AgendaEvent at its stored index in the
 * fragment's events list through the fragment's listener.
 */
package de.teldatix.android.eyeguidecf.agenda;

import android.view.View;

class EventClickListener implements View.OnClickListener {

    final AgendaFragment fragment;
    final int position;

    EventClickListener(AgendaFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        fragment.listener.openLink(((AgendaEvent) fragment.events.get(position)).getUri(), true);
    }
}
