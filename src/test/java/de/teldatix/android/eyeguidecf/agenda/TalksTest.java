/*
 * Drives the talk screens through egcf links against the fixture catalogue and checks what they
 * show and where taps lead: the schedule and its filters, talk details, the agenda overview, the
 * upcoming view and the date helpers. Talks are marked favourite by clicking the title on their
 * details page, and the agenda lays out those favourites together with saved calendar events.
 * agendaEvents turns each event view into a "title width leftMargin" string so that layouts can be
 * compared as lists, and tapAgendaEvent clicks an event by its title. deviceCalendar must run
 * before any step that writes to or reads from the device calendar.
 */
package de.teldatix.android.eyeguidecf.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;

import de.teldatix.android.eyeguidecf.CatalogueTest;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.details.PersonDetailsFragment;
import de.teldatix.android.eyeguidecf.details.TalkDetailsFragment;
import de.teldatix.android.eyeguidecf.fragments.CalendarEventFragment;
import de.teldatix.android.eyeguidecf.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Talk schedule, talk details, the agenda overview and calendar events. */
public class TalksTest extends CatalogueTest {

    /**
     * Parses and formats in the default zone and locale, so its strings match the local times
     * written into VORTRAEGE and its millisecond values match what the calendar provider stores.
     */
    private static final SimpleDateFormat MINUTES = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /** The device's calendar provider with one calendar, as a device has. */
    private void deviceCalendar() {
        // Registers CalendarProvider under the calendar authority so that resolver calls on
        // CalendarContract URIs, from the test and from the app, reach a working provider under
        // Robolectric.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Personal");
        // Owner access marks the calendar as one its user may write events into, as a personal
        // calendar on a device would be.
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        main.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
    }

    /**
     * Clicks every text child whose text equals title, so two events with the same title would
     * both be clicked; settle runs once, after the loop.
     */
    private void tapAgendaEvent(String title) {
        RelativeLayout days = (RelativeLayout) page().getView().findViewById(R.id.day_container);
        for (int i = 0; i < days.getChildCount(); i++) {
            // Children that are not TextViews are skipped, since only text children are taken for
            // events.
            if (days.getChildAt(i) instanceof TextView && ((TextView) days.getChildAt(i)).getText().toString().equals(title)) {
                days.getChildAt(i).performClick();
            }
        }
        settle();
    }

    /** The agenda's event views: title, width, left margin. */
    private List<String> agendaEvents() {
        RelativeLayout days = (RelativeLayout) page().getView().findViewById(R.id.day_container);
        List<String> events = new ArrayList<>();
        for (int i = 0; i < days.getChildCount(); i++) {
            if (days.getChildAt(i) instanceof TextView) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) days.getChildAt(i).getLayoutParams();
                // Width and left margin are read from the layout params the agenda assigned, in
                // pixels, not from the measured view. For example, at density 2 a 50dp event in
                // the second slot reads "Glue basics 100 100".
                events.add(((TextView) days.getChildAt(i)).getText() + " " + params.width + " " + params.leftMargin);
            }
        }
        return events;
    }

    @Test
    public void scheduleShowsOneSectionADayAndOpensTheTappedTalk() throws Exception {
        open("egcf://dbv");
        // Day headers are bracketed and take up row positions of their own.
        assertEquals(List.of("[Monday 7/28/14]", "Saw safety", "Glue basics", "[Tuesday 7/29/14]", "Tools today"), rows());
        // Row 2 is the second Monday talk, Glue basics, after the header and Saw safety; its
        // persistent id 503 appears in the details uri.
        tapRow(2);
        assertTrue(page() instanceof TalkDetailsFragment);
        assertEquals("egcf://dbv?pid=503", pageUri());
    }

    @Test
    public void talkDetailsShowSpeakersUnderTheirRoleAndOpenPersonCompanyAndMoreInfo() throws Exception {
        open("egcf://dbv?pid=501");
        // Drops the first nine characters so that only the twelve-hour time range is compared and
        // the leading date is not.
        assertEquals("2:00 PM - 3:00 PM", text(R.id.talk_details_begin).substring(9));
        ViewGroup persons = (ViewGroup) page().getView().findViewById(R.id.talk_details_person_container);
        // Child 0 is the role heading and child 1 the first speaker under it; clicking that
        // speaker opens person 401.
        assertEquals("Speaker", ((TextView) persons.getChildAt(0)).getText().toString());
        persons.getChildAt(1).performClick();
        settle();
        assertTrue(page() instanceof PersonDetailsFragment);
        assertEquals("egcf://person?pid=401", pageUri());

        open("egcf://dbv?pid=501");
        WebView info = (WebView) page().getView().findViewById(R.id.talk_details_info);
        // While checking is on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so this step fails if handling the tel: link lets that
        // exception escape; checking is turned off again before the next clicks.
        shadowOf(main.getApplication()).checkActivities(true);
        shadowOf(info).getWebViewClient().shouldOverrideUrlLoading(info, "tel:+49228123");
        shadowOf(main.getApplication()).checkActivities(false);
        row(R.id.talk_details_company_container, 0).performClick();
        settle();
        assertEquals("egcf://dbf?pid=101", pageUri());

        open("egcf://dbv?pid=502");
        click(R.id.talk_details_info_more);
        // The abstract, its encoding and the title travel percent-encoded as query parameters of
        // the webview route.
        assertEquals("egcf://webview?content=The%20full%20abstract&encoding=UTF-8&title=Saw%20safety", pageUri());
    }

    @Test
    public void agendaPlacesOverlappingFavouriteTalksSideBySideAtEveryZoom() throws Exception {
        open("egcf://dbv?pid=502");
        click(R.id.talk_details_title);
        open("egcf://dbv?pid=503");
        click(R.id.talk_details_title);
        open("egcf://overview");
        // Converts dp to pixels at the test density, so the expected widths below hold for any
        // screen density.
        int dp = Math.round(main.getResources().getDisplayMetrics().density);
        // The two overlapping Monday talks share one 100dp column: each is 50dp wide and the
        // second is shifted right by 50dp.
        assertEquals(List.of("Saw safety " + 50 * dp + " 0", "Glue basics " + 50 * dp + " " + 50 * dp), agendaEvents());

        // The fragment is its own scale listener; onScale is called directly with the shadowed
        // factor instead of going through touch events.
        ScaleGestureDetector pinch = new ScaleGestureDetector(main, (AgendaFragment) page());
        shadowOf(pinch).setScaleFactor(2f);
        ((AgendaFragment) page()).onScale(pinch);
        // A scale factor of 2 doubles both the widths and the offsets: 100dp each, with the second
        // at 100dp.
        assertEquals(List.of("Saw safety " + 100 * dp + " 0", "Glue basics " + 100 * dp + " " + 100 * dp), agendaEvents());

        tapAgendaEvent("Glue basics");
        assertEquals("egcf://dbv?pid=503", pageUri());
    }

    @Test
    public void agendaSharesOneRowAmongTalksJoinedByOverlaps() throws Exception {
        // Early overlaps Bridge, Bridge overlaps Noon and Noon overlaps Lunch, but Early never
        // meets Noon or Lunch, and no more than two talks run at any moment.
        String[] talks = {"'Early', '2014-07-30 09:00', '2014-07-30 10:00'", "'Noon', '2014-07-30 11:00', '2014-07-30 12:00'",
            "'Lunch', '2014-07-30 11:30', '2014-07-30 12:30'", "'Bridge', '2014-07-30 09:30', '2014-07-30 11:15'"};
        for (int i = 0; i < talks.length; i++) {
            // New ids 10 to 13 and persistent ids 510 to 513 keep clear of the fixture talks; each
            // talk is opened and favourited at once.
            ContentDatabaseManager.INSTANCE.execute("INSERT INTO VORTRAEGE (ID, PERSISTENTE_ID, S_ORDER, TITEL, BEGINN, ENDE) VALUES ("
                    + (10 + i) + ", " + (510 + i) + ", 'x', " + talks[i] + ")");
            open("egcf://dbv?pid=" + (510 + i));
            click(R.id.talk_details_title);
        }
        open("egcf://overview");
        int dp = Math.round(main.getResources().getDisplayMetrics().density);
        assertEquals(4, agendaEvents().size());
        for (String event : agendaEvents()) {
            // All four talks are chained into one group, so each gets 100dp / 4 = 25dp, although
            // at most two of them run at the same time.
            assertTrue(event, event.contains(" " + 25 * dp + " "));
        }
    }

    @Test
    public void calendarEventIsSavedForTheTalkAndShownInTheAgenda() throws Exception {
        deviceCalendar();
        open("egcf://dbv?pid=502");
        // Clicking the begin time opens the calendar event form, filled in with the talk's start
        // time.
        click(R.id.talk_details_begin);
        assertTrue(page() instanceof CalendarEventFragment);
        assertEquals("10:00", text(R.id.fragment_calendar_begin_time));
        menu(R.id.default_menu_save_note);

        // The app's confirmation toast is in German.
        assertEquals("Termin erfolgreich angelegt", ShadowToast.getTextOfLatestToast());
        Cursor event = main.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[] {CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART}, null, null, null);
        event.moveToFirst();
        assertEquals("Saw safety", event.getString(0));
        // DTSTART is local 10:00 on the talk's day in milliseconds, so the event keeps the
        // device's zone.
        assertEquals(MINUTES.parse("2014-07-28 10:00").getTime(), event.getLong(1));
        Cursor stored = DatabaseManager.INSTANCE.queryAllEvents();
        stored.moveToFirst();
        // Besides the device calendar, the app's own database records the event together with the
        // talk it came from.
        assertEquals("502", AppUtils.getStringColumn(stored, "talk_id"));

        open("egcf://overview");
        // The saved event fills a whole column, 100dp wide with no offset.
        assertEquals(List.of("Saw safety " + 100 * Math.round(main.getResources().getDisplayMetrics().density) + " 0"), agendaEvents());
        tapAgendaEvent("Saw safety");
        // Tapping the event follows its stored talk link back to the details of talk 502.
        assertEquals("egcf://dbv?pid=502", pageUri());
    }

    @Test
    public void scheduleFiltersByParentStandHallAndDayWithSearch() throws Exception {
        open("egcf://dbv?parentId=2");
        assertEquals(List.of("Glue basics"), rows());
        open("egcf://dbv?atStand=2");
        assertEquals(List.of("[Monday 7/28/14]", "Saw safety", "[Tuesday 7/29/14]", "Tools today"), rows());
        open("egcf://dbv?hallName=Hall%202");
        assertEquals(List.of("Saw safety"), rows());
        // This talk has an empty ENDE and is still found by its hall.
        ContentDatabaseManager.INSTANCE.execute("INSERT INTO VORTRAEGE (ID, PERSISTENTE_ID, TITEL, S_ORDER, BEGINN, ENDE, HALLE) VALUES (4, 504, 'Open end', 'open end', '2014-07-30 09:00', '', 'Hall 9')");
        open("egcf://dbv?hallName=Hall%209");
        assertEquals(List.of("Open end"), rows());
        open("egcf://dbv?date=2014-07-28");
        // When the list is filtered to one date, no day headers are shown.
        assertEquals(List.of("Saw safety", "Glue basics"), rows());
        search("glue");
        // The search narrows the list that is already filtered by date.
        assertEquals(List.of("Glue basics"), rows());
    }

    @Test
    public void upcomingShowsWhatsNextOrTodaysTalksAndCalendarEvents() throws Exception {
        open("egcf://dbv?date=upcoming");
        // All fixture talks lie in 2014, so at test time every one of them is over.
        assertEquals("No talks right now.\n\nAll talks are over.", text(R.id.fragment_indexable_list_text));

        long now = System.currentTimeMillis();
        // The talk starts 24 hours from now (86400000 ms) and ends 25 hours from now (90000000
        // ms), so nothing is running yet but a next start exists.
        ContentDatabaseManager.INSTANCE.execute("INSERT INTO VORTRAEGE (ID, PERSISTENTE_ID, TITEL, BEGINN, ENDE) VALUES (9, 509, 'Tomorrow talk', '"
                + MINUTES.format(new Date(now + 86400000L)) + "', '" + MINUTES.format(new Date(now + 90000000L)) + "')");
        open("egcf://dbv");
        open("egcf://dbv?date=upcoming");
        assertTrue(text(R.id.fragment_indexable_list_text).startsWith("No talks right now.\n\nThe next talks start on "));

        deviceCalendar();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
        // Runs from today 00:00 to tomorrow 06:00 and so spans the current time; substring(0, 10)
        // keeps only tomorrow's date.
        ContentDatabaseManager.INSTANCE.execute("INSERT INTO VORTRAEGE (ID, PERSISTENTE_ID, TITEL, BEGINN, ENDE) VALUES (8, 508, 'All-day clinic', '"
                + today + " 00:00', '" + MINUTES.format(new Date(now + 86400000L)).substring(0, 10) + " 06:00')");
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, "Stand meeting");
        // A one-hour device event that starts now, linked in the app database to the id that
        // insert returns.
        values.put(CalendarContract.Events.DTSTART, now);
        values.put(CalendarContract.Events.DTEND, now + 3600000L);
        String eventId = main.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values).getLastPathSegment();
        DatabaseManager.INSTANCE.addCalendarEvent("1", eventId, null, "101", null);
        open("egcf://dbv");
        open("egcf://dbv?date=upcoming");
        // The talk comes before the calendar event, and the help text is hidden once there are
        // rows.
        assertEquals(List.of("All-day clinic", "Stand meeting"), rows());
        assertEquals(View.GONE, page().getView().findViewById(R.id.fragment_indexable_list_text).getVisibility());
    }

    @Test
    public void dateHelpersKeepTheZoneAndTwelveHourTimes() throws Exception {
        // 10:00+01:00 is 09:00 UTC; the expected value is local 09:00 minus the zone offset at
        // that instant, which is 09:00 UTC in milliseconds, so the string's own offset counts
        // whatever the device zone is.
        assertEquals(MINUTES.parse("2015-01-19 09:00").getTime() - TimeZone.getDefault().getOffset(MINUTES.parse("2015-01-19 09:00").getTime()),
                AppUtils.parseDate("2015-01-19T10:00:00+01:00").getTime());
        // Two spaces separate the date from the twelve-hour range.
        assertEquals("7/28/14  10:00 AM - 1:30 PM", AppUtils.formatTimeRangeFromStrings("2014-07-28 10:00", "2014-07-28 13:30"));
        // A range from 00:00 to 23:59 on the same day is shown as all day.
        assertEquals("7/28/14 all day", AppUtils.formatTimeRangeFromStrings("2014-07-28 00:00", "2014-07-28 23:59"));
    }
}
