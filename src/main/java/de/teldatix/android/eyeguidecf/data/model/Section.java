/*
 * Catalog section built from a cursor row. At construction it turns "yes" text columns into
 * booleans and splits an integer FLAGS bitmask into five flags. persistentId is not a constructor
 * parameter, so fromCursor assigns it after building. Through BaseItem, the section shows its id
 * as title and its persistent id as subtitle.
 */
package de.teldatix.android.eyeguidecf.data.model;

import static de.teldatix.android.eyeguidecf.util.AppUtils.getIntegerColumn;
import static de.teldatix.android.eyeguidecf.util.AppUtils.getStringColumn;

import android.database.Cursor;

public class Section extends BaseItem {

    private final String title, parentId, tourId, splashId, bannerUrl;
    private final boolean hasCompanies, hasTalks, hasProducts;
    private final Integer bannerId;
    private final int flags;

    private final boolean nameSortOnly, flag2, flag4, headerPage, flag10;

    private Section(final String id, final String title, final String sortOrder, final String parentId,
            final String hasCompanies, final String hasTalks, final String hasProducts, final String splashpage,
            final Integer bannerId, final String bannerUrl, final String tourId, final int flags) {
        this.id = id;
        this.title = title;
        this.sortOrder = sortOrder;
        this.parentId = parentId;

        // Only "1" and "t" count as true. "0", "f", null or any other value is false, because
        // equals is called on the literal.
        this.hasCompanies = ("1".equals(hasCompanies) || ("t".equals(hasCompanies)));
        this.hasTalks = ("1".equals(hasTalks) || ("t".equals(hasTalks)));
        this.hasProducts = ("1".equals(hasProducts) || ("t".equals(hasProducts)));
        this.splashId = splashpage;
        this.bannerId = bannerId;
        this.bannerUrl = bannerUrl;

        // The whole value is kept, and each named flag tests one bit. For example, flags 9 (binary
        // 01001) sets nameSortOnly and headerPage, and 0x10 sets only flag10. Bits above 0x10 map
        // to no flag.
        this.flags = flags;

        this.tourId = tourId;

        // individual bits of the flags value
        this.nameSortOnly = (this.flags & 1) == 1;
        this.flag2 = (this.flags & 2) == 2;
        this.flag4 = (this.flags & 4) == 4;
        this.headerPage = (this.flags & 8) == 8;
        this.flag10 = (this.flags & 0x10) == 0x10;
    }

    public static Section fromCursor(Cursor cursor) {

        Section section = new Section(getStringColumn(cursor, "ID"), getStringColumn(cursor, "TITEL"),
                getStringColumn(cursor, "S_ORDER"), getStringColumn(cursor, "PARENT_ID"),
                getStringColumn(cursor, "HAT_FIRMEN"), getStringColumn(cursor, "HAT_VORTRAEGE"),
                getStringColumn(cursor, "HAT_PRODUKTE"), getStringColumn(cursor, "SPLASH_ID"),
                getIntegerColumn(cursor, "BANNER_ID"), getStringColumn(cursor, "BANNER_URL"),
                getStringColumn(cursor, "TOUR_ID"), getIntegerColumn(cursor, "FLAGS"));
        section.persistentId = getStringColumn(cursor, "PERSISTENTE_ID");
        return section;
    }

    @Override
    public String getName() {
        return title;
    }

    public boolean hasTalks() {
        return hasTalks;
    }

    public String getSplashId() {
        return splashId;
    }

    public Integer getBannerId() {
        return bannerId;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public boolean isNameSortOnly() {
        return nameSortOnly;
    }

    public boolean hasHeaderPage() {
        return headerPage;
    }

}
