/*
 * Copies the picked minute and hour into endCalendar and leaves the date unchanged. hourOfDay runs
 * from 0 to 23, which fits Calendar.HOUR_OF_DAY, and updateEndFields then redraws the end fields.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final CalendarEventFragment host;

    EndTimeSetListener(CalendarEventFragment parent) {
        host = parent;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
        host.endCalendar.set(Calendar.MINUTE, minutes);
        host.endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        host.updateEndFields();
    }
}
