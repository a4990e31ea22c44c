/*
 * Click handler on a session row's time button that passes the talk and the fragment's activity to
 * CalendarUtils.addToCalendar.
 */
package de.teldatix.android.eyeguidecf.details;

import android.view.View;

import de.teldatix.android.eyeguidecf.data.model.Talk;
import de.teldatix.android.eyeguidecf.util.CalendarUtils;

class PersonSessionTimeListener implements View.OnClickListener{
    final PersonDetailsFragment fragment;
    final Talk session;
    PersonSessionTimeListener(PersonDetailsFragment fragment , Talk session) {
        this.fragment = fragment;
        this.session = session;
    }
    
    @Override
    public void onClick(View v) {
        CalendarUtils.addToCalendar(fragment.getActivity(), session);  
    }
}
