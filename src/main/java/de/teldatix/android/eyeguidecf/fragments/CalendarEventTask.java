/*
 * Background task that makes a calendar event from the host fragment's title, location and
 * description fields and its begin and end calendars. It finds a calendar id and builds the event
 * data with CalendarUtils, then stores the result through DatabaseManager with the host's talk,
 * company and person ids. The outcome message is shown as a long toast on the main thread.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.Details;
import de.teldatix.android.eyeguidecf.util.CalendarUtils;

class CalendarEventTask extends AsyncTask{

    final CalendarEventFragment host;

    CalendarEventTask(CalendarEventFragment parent) {
        host = parent;
    }

    protected String createEvent(Void... args) {
        String toastText = "";
        String title = host.titleField.getText().toString();
        // An empty title stops here: nothing is stored and the message asks for a valid title.
        if (!TextUtils.isEmpty(title)) {
            Details details = new Details(title);
            if (!TextUtils.isEmpty(host.locationField.getText().toString())) {
                details.setCity(host.locationField.getText().toString());
            }
            if (!TextUtils.isEmpty(host.descriptionField.getText().toString())) {
                details.setName(host.descriptionField.getText().toString());
            }
            // Begin and end are stored as epoch-millisecond strings; 3600000 ms becomes "3600000".
            details.setRegion(Long.toString(host.beginCalendar.getTimeInMillis()));
            details.setCountry(Long.toString(host.endCalendar.getTimeInMillis()));

            int calendarId = CalendarUtils.findCalendarId(host.getActivity());
            // -1 means no calendar was found, so no event is stored.
            if (calendarId == -1) {
                toastText = "Keine Kalender ID gefunden";
            } else {
                String eventData = CalendarUtils.buildEventData(host.getActivity(), calendarId, details);
                DatabaseManager.INSTANCE.addCalendarEvent(Integer.toString(calendarId), eventData, host.talkId, host.companyId, host.personId);
                toastText = "Termin erfolgreich angelegt";
            }
        } else {
            toastText = "Bitte geben Sie einen g\u00fcltigen Titel an";
        }
        return toastText;
    }

    protected void showResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            // Shown only for a non-empty message, using the host activity as context.
            Toast.makeText(host.getActivity(), result, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return createEvent();
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((String)result);
    }
}
