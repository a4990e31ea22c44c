/*
 * When the end-time picker is cancelled, endCalendar goes back to the host's saved endMillis and
 * the end fields are redrawn, which drops the picked values.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

class EndTimeCancelListener implements DialogInterface.OnCancelListener {

    final CalendarEventFragment host;

    EndTimeCancelListener(CalendarEventFragment parent) {
        host = parent;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        host.endCalendar.setTimeInMillis(host.endMillis);
        host.updateEndFields();
    }

}
