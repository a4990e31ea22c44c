package de.teldatix.android.eyeguidecf.details;

import android.net.Uri;
import android.view.View;

import de.teldatix.android.eyeguidecf.data.model.Talk;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

/**
 * Click handler that opens the talk uri built from the session's persistent id, using the
 * two-argument openLink.
 */
class PersonSessionLinkListener implements View.OnClickListener {
    final PersonDetailsFragment fragment;
    final Talk session;
    
    PersonSessionLinkListener(PersonDetailsFragment fragment , Talk session) {
        this.fragment = fragment;
        this.session = session;
    }
    
    @Override
    public void onClick(View v) {
        // The session subtitle serves as the talk key, the same field the company links use as
        // their key.
        Uri uri = IntentFactory.talkUri(session.getSubtitle());
        fragment.listener.openLink(uri, false);
    }
}
