package de.teldatix.android.eyeguidecf.data.model;

import static de.teldatix.android.eyeguidecf.util.AppUtils.getIntegerColumn;
import static de.teldatix.android.eyeguidecf.util.AppUtils.getStringColumn;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;

/**
 * Halleneintrag aus der DB
 */
public class Hall {

    private final Integer id;
    private final String name;
    private final String hall;
    private Boolean bookmarked;
    private Boolean shared;

    public Hall(Integer id, String hall, String name) {
        this.id = id;
        this.hall = hall;
        this.name = name;
        bookmarked = null;
        shared = null;
    }

    public static Hall fromCursor(Cursor cursor) {
        return new Hall(getIntegerColumn(cursor, "ID"), getStringColumn(cursor, "HALLE"),
                getStringColumn(cursor, "NAME"));
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHall() {
        return hall;
    }

    public boolean isBookmarked() {
        if (bookmarked == null) {
            // The result is looked up once, on first call, and cached for the life of the object.
            // A null id throws.
            bookmarked = ContentDatabaseManager.INSTANCE.hasCompaniesAtStand(id.toString());
        }
        return bookmarked;
    }

    public boolean isShared() {
        if (shared == null) {
            // This is also computed lazily once, so later database changes are not reflected.
            shared = ContentDatabaseManager.INSTANCE.hasTalksAtStand(id.toString());
        }
        return shared;
    }

    @Override
    public String toString() {
        return hall + ", " + name;
    }
}
