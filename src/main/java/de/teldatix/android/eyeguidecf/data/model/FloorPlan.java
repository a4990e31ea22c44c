/*
 * Describes a floor plan with a name, a width, a height and a plan reference, read from a database
 * cursor row.
 */
package de.teldatix.android.eyeguidecf.data.model;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.database.session.AppSession;
import de.teldatix.android.eyeguidecf.util.AppUtils;

public class FloorPlan extends BaseItem {
    private final String name;
    private final float width;
    private final float height;
    private final String planReference;
    private final String planReferenceAlt;
    private AppSession floorPlan;

    /**
     * The Integer width and height are unboxed into float fields, so a null value throws
     * NullPointerException.
     */
    public FloorPlan(final String id, final String name, final Integer w, final Integer h,
                     final String lageplanverweis, final String lageplanverweisalt) {
        this.id = id;
        this.name = name;
        this.width = w;
        this.height = h;
        this.planReference = lageplanverweis;
        this.planReferenceAlt = lageplanverweisalt;
        this.floorPlan = null;
    }

    public static FloorPlan fromCursor(Cursor cursor) {
        final String id = AppUtils.getStringColumn(cursor, "ID");
        final String name = AppUtils.getStringColumn(cursor, "NAME");
        final Integer w = AppUtils.getIntegerColumn(cursor, "W");
        final Integer h = AppUtils.getIntegerColumn(cursor, "H");
        final String lageplanverweis = AppUtils.getStringColumn(cursor, "LAGEPLANVERWEIS");
        // No separate column is read for the alternate reference, so both plan reference fields
        // hold the same value.
        final String lageplanverweisalt = lageplanverweis;

        return new FloorPlan(id, name, w, h, lageplanverweis, lageplanverweisalt);
    }

    /**
     * Returns the title rather than a separate subtitle, so title and subtitle are equal.
     */
    @Override
    public String getSubtitle() {
        return getTitle();
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Same value as getName.
     */
    public String getLabel() {
        return name;
    }
}
