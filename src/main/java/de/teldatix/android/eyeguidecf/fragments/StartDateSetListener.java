/*
 * Copies the picked year, month and day into beginCalendar and keeps its time of day; the month is
 * zero-based, as both DatePicker and Calendar use it.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class StartDateSetListener implements DatePickerDialog.OnDateSetListener {

    final CalendarEventFragment host;

    StartDateSetListener(CalendarEventFragment parent) {
        host = parent;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        host.beginCalendar.set(year, month, day);
        host.updateBeginFields();
    }
}
