/*
 * Stand-in for the device's calendar provider (authority com.android.calendar), which the host,
 * Robolectric, does not have. Calendars and events live in an in-memory SQLite database and are
 * read and written through CalendarContract's URIs: content://com.android.calendar/<table>[/<id>].
 * A run registers it with Robolectric.setupContentProvider(CalendarProvider.class,
 * CalendarContract.AUTHORITY) and inserts the device's calendar into Calendars.CONTENT_URI.
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

public class CalendarProvider extends ContentProvider {

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE calendars (" + CalendarContract.Calendars._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " TEXT, "
                + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER)");
        database.execSQL("CREATE TABLE events (" + CalendarContract.Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CalendarContract.Events.CALENDAR_ID + " INTEGER, " + CalendarContract.Events.TITLE + " TEXT, "
                + CalendarContract.Events.EVENT_LOCATION + " TEXT, " + CalendarContract.Events.DESCRIPTION + " TEXT, "
                + CalendarContract.Events.DTSTART + " INTEGER, " + CalendarContract.Events.DTEND + " INTEGER, "
                + CalendarContract.Events.EVENT_TIMEZONE + " TEXT)");
        return true;
    }

    /** The row id of an item URI joined to the selection. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String row = CalendarContract.Events._ID + " = " + ContentUris.parseId(uri);
        return selection == null ? row : "(" + selection + ") AND " + row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.query(uri.getPathSegments().get(0), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // No column is required here; the device's provider requires DTSTART, EVENT_TIMEZONE and
        // CALENDAR_ID for events.
        return ContentUris.withAppendedId(uri, database.insertOrThrow(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.update(uri.getPathSegments().get(0), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.delete(uri.getPathSegments().get(0), where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Null here, where the device's provider gives each table and row a MIME type.
        return null;
    }
}
