/*
 * Fills the agenda from two sources: the talks marked as favorites, and the rows of the event
 * table read after a calendar sync. Each source becomes AgendaEvent items added to the shared
 * events list. An entry that fails to convert is logged and skipped, so one bad row does not stop
 * loading. Runs on the LoadEventsTask background thread.
 */
package de.teldatix.android.eyeguidecf.agenda;

import android.database.Cursor;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.data.model.Details;
import de.teldatix.android.eyeguidecf.data.model.ItemType;
import de.teldatix.android.eyeguidecf.data.model.Talk;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.CalendarUtils;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class TalkAgendaFragment extends AgendaFragment {

    @Override
    protected void loadEvents() {
        Set<Integer> ids = DatabaseManager.INSTANCE
                .findFavoriteIds(ItemType.TALK);
        AgendaEvent e;
        // Each favorite talk becomes an event linked through the talk's subtitle value.
        for (Talk t : (List<Talk>) ContentDatabaseManager.INSTANCE
                .getTalksByIds(ids.toArray(new Integer[] {}))) {
            try {
                e = new AgendaEvent(t.getBeginDate(), t.getEndDate(), t.getName());
                e.setUri(IntentFactory.talkUri(t.getSubtitle()));
                events.add(e);
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }
        DatabaseManager.INSTANCE.syncCalendarEvents(getActivity());

        Cursor c = DatabaseManager.INSTANCE.queryAllEvents();
        String event_id;
        String company_id;
        String talk_id;
        String personId;
        Details details = null;
        while (c.moveToNext()) {
            event_id = AppUtils.getStringColumn(c, "event_id");
            details = CalendarUtils.getEventDetails(getActivity(), event_id);

            e = null;
            try {
                // Start and end are read as epoch milliseconds from the region and country fields
                // and the title from code; a non-numeric value or null details throws, and the row
                // is skipped.
                e = new AgendaEvent(new Date(
                        Long.parseLong(details.getRegion())), new Date(
                        Long.parseLong(details.getCountry())), details.getCode());
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }

            if (e != null) {
                talk_id = AppUtils.getStringColumn(c, "talk_id");
                company_id = AppUtils.getStringColumn(c, "company_id");
                personId = AppUtils.getStringColumn(c, "person_id");

                // The checks run in order and each one overwrites the last, so a person link wins
                // over a company link, which wins over a talk link.
                if (!TextUtils.isEmpty(talk_id)) {
                    e.setUri(IntentFactory.talkUri(talk_id));
                }

                if (!TextUtils.isEmpty(company_id)) {
                    e.setUri(IntentFactory.companyUri(company_id));
                }

                if (!TextUtils.isEmpty(personId)) {
                    e.setUri(IntentFactory.personUri(personId));
                }

                events.add(e);
            }
        }
        // Closed here because the cursor is local to this method.
        c.close();
    }
}
