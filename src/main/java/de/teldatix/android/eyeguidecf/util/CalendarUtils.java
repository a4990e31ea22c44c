package de.teldatix.android.eyeguidecf.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.SplashActivity;
import de.teldatix.android.eyeguidecf.data.model.Brand;
import de.teldatix.android.eyeguidecf.data.model.Company;
import de.teldatix.android.eyeguidecf.data.model.Details;
import de.teldatix.android.eyeguidecf.data.model.Talk;
import de.teldatix.android.eyeguidecf.fragments.FragmentListener;

import java.util.TimeZone;

/**
 * The device's camera, calendar and contacts: events are read from and written to the calendar
 * provider (CalendarContract), contacts are handed to the contacts app.
 */
public final class CalendarUtils {

	private CalendarUtils() {
	}

	public static boolean hasCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/** Shows the splash page of the given splash id. */
	public static void openCalendarLink(String splashId, Activity activity) {
		// The splash id travels in the "id" extra.
		activity.startActivity(new Intent(activity, SplashActivity.class).putExtra("id", splashId));
	}

	/**
	 * The event's title in code, its begin in region and its end in country (epoch millis), or null
	 * when the calendar has no such event.
	 */
	public static Details getEventDetails(Context context, String eventId) {
		// Long.parseLong throws NumberFormatException for a null or non-numeric event id; reading
		// the provider needs calendar read permission.
		Cursor cursor = context.getContentResolver().query(
				ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(eventId)),
				new String[] { CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND },
				null, null, null);
		Details details = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Column indexes follow the projection order: 0 title, 1 DTSTART, 2 DTEND.
				details = new Details(cursor.getString(0));
				// Begin and end are kept as decimal strings, e.g. 3600000 becomes "3600000";
				// buildEventData parses them back.
				details.setRegion(Long.toString(cursor.getLong(1)));
				details.setCountry(Long.toString(cursor.getLong(2)));
			}
			// Closed whether or not a row was found.
			cursor.close();
		}
		return details;
	}

	/** The first calendar events can be written to, or -1 when there is none. */
	public static int findCalendarId(Context context) {
		// Only calendars with contributor access or higher accept new events; with several
		// matches, the provider's order decides which comes first.
		Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
				new String[] { CalendarContract.Calendars._ID },
				CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
				new String[] { Integer.toString(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR) }, null);
		int id = -1;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			cursor.close();
		}
		return id;
	}

	/**
	 * Inserts an event: title from code, location from city, description from name, begin and end
	 * (epoch millis) from region and country. Answers the new event's id.
	 */
	public static String buildEventData(Context context, int calendarId, Details details) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		values.put(CalendarContract.Events.TITLE, details.getCode());
		values.put(CalendarContract.Events.EVENT_LOCATION, details.getCity());
		values.put(CalendarContract.Events.DESCRIPTION, details.getName());
		// Both fields must hold decimal millis; a null or non-numeric string throws
		// NumberFormatException before anything is inserted.
		values.put(CalendarContract.Events.DTSTART, Long.parseLong(details.getRegion()));
		values.put(CalendarContract.Events.DTEND, Long.parseLong(details.getCountry()));
		// The provider requires a time zone for timed events; the device's default zone is used.
		values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		Uri event = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
		// The new event's URI ends in its row id, which is answered as a string.
		return event.getLastPathSegment();
	}

	/** Opens the event form filled in for the talk. */
	public static void addToCalendar(Activity activity, Talk talk) {
		Bundle form = new Bundle();
		form.putString("title", talk.getName());
		form.putString("location", talk.getLocation());
		// If only the end date fails to parse, the begin is already set and the end is left out.
		try {
			form.putLong("begin", talk.getBeginDate().getTime());
			form.putLong("end", talk.getEndDate().getTime());
		} catch (java.text.ParseException e) {
			// the form keeps its own times
		}
		// The talk's subtitle is passed as the id under the key "talkId".
		openEventForm(activity, "talkId", talk.getSubtitle(), form);
	}

	/** Opens the event form for an appointment at the exhibitor's stand. */
	public static void addAppointment(Activity activity, Company exhibitor) {
		Bundle form = new Bundle();
		form.putString("title", exhibitor.getName());
		// No times are set here, so the form keeps its own.
		form.putString("location", AppUtils.joinPipeLists(exhibitor.getHall(), exhibitor.getStand()));
		openEventForm(activity, "companyId", exhibitor.getSubtitle(), form);
	}

	private static void openEventForm(Activity activity, String key, String id, Bundle form) {
		// The activity must implement FragmentListener, or the cast below throws
		// ClassCastException.
		EyeGuideCFApp app = EyeGuideCFApp.getInstance();
		// The link carries only the one key and id; the form values travel separately in the
		// bundle.
		Uri uri = IntentFactory.buildUri(app.uriScheme, app.uriHostCalendar, new String[] { key }, new String[] { id });
		((FragmentListener) activity).openLinkFull(uri, false, false, form, "");
	}

	/** Hands the exhibitor's contact data to the contacts app. */
	public static void addContact(Activity activity, Company exhibitor) {
		addContact(activity, exhibitor.getName(), exhibitor.getPhone(), exhibitor.getEmail(), exhibitor.getFullAddress());
	}

	public static void addContact(Activity activity, Brand brand) {
		addContact(activity, brand.getName(), brand.getPhone(), brand.getEmail(), brand.getFullAddress());
	}

	private static void addContact(Activity activity, String name, String phone, String email, String address) {
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
		// The name fills both the contact name and the company field.
		intent.putExtra(ContactsContract.Intents.Insert.COMPANY, name);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
		intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
		// Throws ActivityNotFoundException when no app handles the insert action.
		activity.startActivity(intent);
	}
}
