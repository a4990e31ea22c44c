/*
 * Click handler for one speaker row on a talk's details screen. It builds a person URI from the
 * contact's subtitle and opens it through the talk fragment's listener, with both flags false.
 */
package de.teldatix.android.eyeguidecf.details;

import android.net.Uri;
import android.view.View;

import de.teldatix.android.eyeguidecf.data.model.Contact;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

class PersonClickListener implements View.OnClickListener {
    final TalkDetailsFragment talkFragment;
    final Contact person;

    PersonClickListener(TalkDetailsFragment fragment, Contact person) {
        this.talkFragment = fragment;
        this.person = person;
    }
    @Override
    public void onClick(View view) {
        final Uri uri = IntentFactory.personUri(person.getSubtitle());
        talkFragment.listener.openLinkWithTracking(uri, false, false);
    }
}
