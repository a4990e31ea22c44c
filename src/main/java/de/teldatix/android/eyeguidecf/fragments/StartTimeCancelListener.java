/*
 * When the start-time picker is cancelled, beginCalendar goes back to the host's saved beginMillis
 * and the begin fields are redrawn, which drops the picked values.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

class StartTimeCancelListener implements DialogInterface.OnCancelListener {

    final CalendarEventFragment host;

    StartTimeCancelListener(CalendarEventFragment parent) {
        host = parent;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        host.beginCalendar.setTimeInMillis(host.beginMillis);
        host.updateBeginFields();
    }
}
