/*
 * When the end-date picker is cancelled, endCalendar goes back to the host's saved endMillis and
 * the end fields are redrawn, which drops the picked values.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

class EndDateCancelListener implements DialogInterface.OnCancelListener {

    final CalendarEventFragment host;

    EndDateCancelListener(CalendarEventFragment parent) {
        host = parent;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        host.endCalendar.setTimeInMillis(host.endMillis);
        host.updateEndFields();
    }
}
