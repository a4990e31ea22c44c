/*
 * Posted through the fragment's handler when a person has no talks, removing sessionsContainer
 * from the layout with GONE.
 */
package de.teldatix.android.eyeguidecf.details;

import android.view.View;

class HideSessionsTask implements Runnable {
    final PersonDetailsFragment fragment;
    HideSessionsTask(PersonDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.sessionsContainer.setVisibility(View.GONE);
    }
}
