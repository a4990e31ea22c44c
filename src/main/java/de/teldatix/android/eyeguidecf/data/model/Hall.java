/*
 * Stand entry read from a cursor, holding an id, a hall label and a name. Whether companies or
 * talks are at the stand is asked of ContentDatabaseManager on first use and then kept for the
 * object's lifetime.
 */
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
    /**
     * null means not yet queried. After the first hasCompanies or hasTalks call, the Boolean holds
     * the cached answer.
     */
    private Boolean companiesAtStand;
    private Boolean talksAtStand;

    public Hall(Integer id, String hall, String name) {
        this.id = id;
        this.hall = hall;
        this.name = name;
        companiesAtStand = null;
        talksAtStand = null;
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

    public boolean hasCompanies() {
        if (companiesAtStand == null) {
            // Uses id.toString(), so id must be non-null; for example, id 17 is queried as "17".
            companiesAtStand = ContentDatabaseManager.INSTANCE.hasCompaniesAtStand(id.toString());
        }
        return companiesAtStand;
    }

    public boolean hasTalks() {
        if (talksAtStand == null) {
            talksAtStand = ContentDatabaseManager.INSTANCE.hasTalksAtStand(id.toString());
        }
        return talksAtStand;
    }

    @Override
    public String toString() {
        // For hall "A1" and name "North", this gives "A1, North".
        return hall + ", " + name;
    }
}
