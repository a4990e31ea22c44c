/*
 * Holds one contact record built through ContactBuilder, either directly or from a database cursor
 * row. The values taken from the builder are fixed once built. notes, extra, flagged and hidden
 * are the only mutable state, and they start as null or false because neither the builder nor
 * fromCursor sets them.
 */
package de.teldatix.android.eyeguidecf.data.model;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.util.AppUtils;

public class Contact extends BaseItem {
    private final String displayName;
    private final String firstName;
    private final String lastName;
    private final String title;
    private final String company;
    private final String position;
    private final String info;
    private final String phone;
    private final String fax;
    private final String email;
    private final String web;
    private final String picture;
    private String notes;
    private String extra;
    private boolean flagged;
    private boolean hidden;

    /* package private */
    Contact(ContactBuilder builder) {
        // id and persistentId are inherited fields, set here from the two values the builder
        // requires up front.
        this.id = builder.id;
        this.persistentId = builder.persistentId;

        this.displayName = builder.displayName;
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
        this.title = builder.title;
        this.company = builder.company;
        this.position = builder.position;
        this.info = builder.info;
        this.phone = builder.phone;
        this.fax = builder.fax;
        this.email = builder.email;
        this.web = builder.web;
        this.picture = builder.picture;
    }


    /**
     * Returns null for a null cursor. Otherwise it reads the current row: ID and PERSISTENTE_ID go
     * to the builder's constructor, and every other column goes to its own setter.
     */
    public static Contact fromCursor(Cursor c) {
        return (c == null ? null : new ContactBuilder(
                AppUtils.getStringColumn(c, "ID"),
                AppUtils.getStringColumn(c, "PERSISTENTE_ID"))
                .setDisplayName(AppUtils.getStringColumn(c, "ANZEIGENAME"))
                .setFirstName(AppUtils.getStringColumn(c, "VORNAME"))
                .setLastName(AppUtils.getStringColumn(c, "NACHNAME"))
                .setTitle(AppUtils.getStringColumn(c, "TITEL"))
                .setCompany(AppUtils.getStringColumn(c, "FIRMA"))
                .setPosition(AppUtils.getStringColumn(c, "POSITION"))
                .setInfo(AppUtils.getStringColumn(c, "INFO"))
                .setPhone(AppUtils.getStringColumn(c, "TELEFON"))
                .setFax(AppUtils.getStringColumn(c, "FAX"))
                .setEmail(AppUtils.getStringColumn(c, "EMAIL"))
                .setWeb(AppUtils.getStringColumn(c, "WEB"))
                .setPicture(AppUtils.getStringColumn(c, "BILD"))
                .build());
    }


    /**
     * notes, extra, flagged and hidden are not read from the cursor row and must be set by the
     * caller after construction.
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Uses the display name rather than combining first and last name.
     */
    @Override
    public String getName() {
        return displayName;
    }

    public String getCompany() {
        return company;
    }

    public String getPosition() {
        return position;
    }

    public String getInfo() {
        return info;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getWeb() {
        return web;
    }

    public String getPicture() {
        return picture;
    }

    public String getNotes() {
        return notes;
    }

    public String getExtra() {
        return extra;
    }
}
