/*
 * Builds a Talk from a cursor row: "|" in the title becomes a line break, "|" in INFO becomes
 * "<br>", and the hall column is split on "|". The favorite's modified and deleted values and the
 * note status come from DatabaseManager, keyed by the persistent id with ItemType.TALK. Begin and
 * end stay strings and are parsed into Dates only when getBeginDate or getEndDate runs. Linked
 * stands are fetched live from ContentDatabaseManager using the numeric row id.
 */
package de.teldatix.android.eyeguidecf.data.model;

import static de.teldatix.android.eyeguidecf.util.AppUtils.getStringColumn;
import static de.teldatix.android.eyeguidecf.util.AppUtils.parseMinuteTimestamp;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import org.apache.commons.lang3.StringUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * Vortragseintrag aus der DB
 */
public class Talk extends Entity implements Flaggable {

    private final String begin, end, info, location, stand;
    private String hall;
    /**
     * Stays null when hall is null or empty; "H1|H2" becomes {"H1", "H2"}.
     */
    private String[] hallParts;
    private final String description;
    private String splashId, infoLang;

    /**
     * Private, so fromCursor is its only caller. titel must be non-null because replaceAll is
     * called on it.
     */
    private Talk(final String id, final String titel, final String begin, final String end, final String info,
            final String location, final String hall, final String stand, final String persistentId,
            final String splashId, final String infoLang, final String modified, final String deleted, int status) {

        this.id = id;
        this.description = titel.replaceAll("\\|", "\n");
        this.begin = begin;
        this.end = end;
        this.info = info;
        this.location = location;
        this.stand = stand;
        this.hall = hall;
        if (!StringUtils.isEmpty(hall)) {
            hallParts = hall.split("\\|");
        }
        this.persistentId = persistentId;
        this.modifiedDate = modified;
        this.deletedFlag = deleted;
        this.splashId = splashId;
        this.status = status;
        this.infoLang = infoLang;
    }

    public static Talk fromCursor(Cursor cursor) {
        // Read once as the key for the favorite and note lookups; the same column is also passed
        // in as persistentId.
        final String contentId = getStringColumn(cursor, "PERSISTENTE_ID");
        return new Talk(getStringColumn(cursor, "ID"), getStringColumn(cursor, "TITEL"),
                getStringColumn(cursor, "BEGINN"), getStringColumn(cursor, "ENDE"),
                StringUtils.replace(getStringColumn(cursor, "INFO"), "|", "<br>"), getStringColumn(cursor, "ORT"),
                getStringColumn(cursor, "HALLE"), getStringColumn(cursor, "STAND"),
                getStringColumn(cursor, "PERSISTENTE_ID"), getStringColumn(cursor, "SPLASH_ID"),
                getStringColumn(cursor, "INFO_LANG"),
                DatabaseManager.INSTANCE.getFavoriteField(contentId, ItemType.TALK, "modified"),
                DatabaseManager.INSTANCE.getFavoriteField(contentId, ItemType.TALK, "is_deleted"),
                DatabaseManager.INSTANCE.getNoteAsInt(contentId, ItemType.TALK, "status"));

    }

    @Override
    public String getName() {
        return description;
    }

    public String getBegin() {
        return begin;
    }

    /**
     * Parses on every call through parseMinuteTimestamp and passes on its ParseException;
     * getEndDate works the same way for end.
     */
    public Date getBeginDate() throws java.text.ParseException {
        return parseMinuteTimestamp(begin);
    }

    public String getEnd() {
        return end;
    }

    public Date getEndDate() throws java.text.ParseException {
        return parseMinuteTimestamp(end);
    }

    public String getInfo() {
        return info;
    }

    public String getLocation() {
        return location;
    }

    public String getHall() {
        return hall;
    }

    public String getStand() {
        return stand;
    }

    public String getSplashId() {
        return splashId;
    }

    public List getLinkedCompanies() {
        // id must hold a decimal integer such as "42"; otherwise Integer.parseInt throws
        // NumberFormatException.
        return ContentDatabaseManager.INSTANCE.getStandsByTalk(Integer.parseInt(id));
    }

    public String getInfoLang() {
        return infoLang;
    }

    @Override
    public ItemType getType() {
        return ItemType.TALK;
    }
}
