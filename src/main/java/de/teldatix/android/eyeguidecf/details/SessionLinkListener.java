/*
 * Click handler for a talk's name on the exhibitor page; it opens that talk's page through the
 * fragment's listener, using a uri built from the talk's subtitle.
 */
package de.teldatix.android.eyeguidecf.details;

import android.net.Uri;
import android.view.View;

import de.teldatix.android.eyeguidecf.data.model.Talk;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

class SessionLinkListener implements View.OnClickListener {
    final ExhibitorDetailsFragment fragment;
    final Talk session;

    SessionLinkListener(ExhibitorDetailsFragment fragment, Talk session) {
        this.fragment = fragment;
        this.session = session;
    }

    @Override
    public void onClick(View view) {
        Uri uri = IntentFactory.talkUri(session.getSubtitle());
        fragment.listener.openLink(uri, false);
    }
}
