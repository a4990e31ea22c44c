/*
 * When the start-date picker is cancelled, beginCalendar goes back to the host's saved beginMillis
 * and the begin fields are redrawn, which drops the picked values.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

class StartDateCancelListener implements DialogInterface.OnCancelListener {

    final CalendarEventFragment host;

    StartDateCancelListener(CalendarEventFragment parent) {
        host = parent;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        host.beginCalendar.setTimeInMillis(host.beginMillis);
        host.updateBeginFields();
    }
}
