/*
 * Click handler for a session's favorite icon: it advances the talk's status through three values,
 * swaps the icon to match and clears the back stack of the fragment's listener.
 */
package de.teldatix.android.eyeguidecf.details;

import android.view.View;
import android.widget.ImageView;

import de.teldatix.android.eyeguidecf.data.model.Talk;
import de.teldatix.android.eyeguidecf.util.AppUtils;

class FavoriteToggleListener implements View.OnClickListener {
    final PersonDetailsFragment fragment;
    final Talk session;
    FavoriteToggleListener(PersonDetailsFragment fragment , Talk session) {
        this.fragment = fragment;
        this.session = session;
    }

    @Override
    public void onClick(View v) {
        // Cycles 0, 1, 2 and back again: status 2 becomes (2 + 1) % 3 = 0.
        int status = (session.getStatus() + 1) % 3;
        session.setStatus(status);
        ((ImageView) v).setImageResource(AppUtils.getFavoriteIcon(session.getStatus()));
        fragment.listener.clearBackStack();
    }
}
