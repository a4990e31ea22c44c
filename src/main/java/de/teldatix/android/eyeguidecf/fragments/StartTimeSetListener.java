/*
 * Copies the picked minute and hour into beginCalendar and leaves the date unchanged. hourOfDay
 * runs from 0 to 23, which fits Calendar.HOUR_OF_DAY, and updateBeginFields then redraws the begin
 * fields.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final CalendarEventFragment host;

    StartTimeSetListener(CalendarEventFragment parent) {
        host = parent;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
        host.beginCalendar.set(Calendar.MINUTE, minutes);
        host.beginCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        host.updateBeginFields();
    }
}
