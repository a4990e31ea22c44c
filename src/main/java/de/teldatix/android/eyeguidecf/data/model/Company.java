/*
 * Turns a database cursor row into a Company through CompanyBuilder. It pulls the favorite's
 * modified and deleted values and the note status from DatabaseManager, and resolves the parent
 * company through ContentDatabaseManager. A row whose PARENT_ID is neither empty nor "-1" has a
 * parent. When that parent is found, the favorite and note lookups and getId use the parent's
 * persistent id, while equals and hashCode use the row's own. The constructor prepares display
 * text: "|" in the name becomes a line break, the hall is split on "|", and a sort order ending in
 * "⇢" sets hasArrow. The company keeps no parent reference, so each parent access calls
 * ContentDatabaseManager again.
 */
package de.teldatix.android.eyeguidecf.data.model;

import android.database.Cursor;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * Exhibitor record built only through CompanyBuilder. Equality and hashing depend only on
 * persistentId, so two rows with the same persistent id count as one company in sets and maps.
 */
public class Company extends Entity implements Flaggable {
    private final String address;
    private final String city;
    private final String zip;
    private final String phone;
    private final String fax;
    private final String name;
    private final String country;
    private final String email;
    private final String web;
    private final String info;
    private final String stand;
    private final String parentId;
    private final String logo;
    private final String splashId;
    private final String listIcon;

    private String[] hallParts;
    private String hall;
    private boolean hasArrow;




    /**
     * Package-private, so only code in this package, such as CompanyBuilder.build, can create a
     * Company. builder.name must be non-null because replaceAll is called on it; "Foo|Bar GmbH" is
     * stored as "Foo" and "Bar GmbH" on two lines.
     */
    Company(CompanyBuilder builder) {
        this.id = builder.id;
        this.name = builder.name.replaceAll("\\|", "\n");
        this.sortOrder = builder.order;
        this.address = builder.address;
        this.city = builder.city;
        this.zip = builder.zip;
        this.country = builder.country;
        this.phone = builder.phone;
        this.fax = builder.fax;
        this.email = builder.email;
        this.web = builder.web;
        this.info = builder.info;
        this.hall = builder.hall;
        if (!TextUtils.isEmpty(hall)) {
            // hallParts stays null when hall is null or empty; "A1|B2" yields {"A1", "B2"}.
            this.hallParts = hall.split("\\|");
        }
        this.stand = builder.stand;
        this.parentId = builder.parentId;
        this.persistentId = builder.persistentId;
        this.logo = builder.logo;
        // modifiedDate, deletedFlag and status are declared in Entity; here they receive the
        // favorite and note values that fromCursor looked up.
        this.modifiedDate = builder.modified;
        this.deletedFlag = builder.deleted;
        this.splashId = builder.splashId;
        this.status = builder.rank;
        this.listIcon = builder.listIcon;

        // StringUtils.endsWith is null-safe, so a null sortOrder gives false. For example, "0100⇢"
        // sets hasArrow and "0100" does not.
        this.hasArrow = StringUtils.endsWith(sortOrder, "⇢");
    }

    /**
     * Accepts only a Cursor; any other object raises IllegalArgumentException naming its class.
     */
    public static Company fromObject(Object object) {
        if (object instanceof Cursor) {
            return Company.fromCursor((Cursor) object);
        }
        else {
            throw new IllegalArgumentException("Not supported: " + object.getClass().getName());
        }
    }

    public static Company fromCursor(Cursor c) {
        // The favorite lookups below use the same key as getId: a child company's favorite is
        // stored under its parent's persistent id.
        String parentId = AppUtils.getStringColumn(c, "PARENT_ID");
        // Resolving the parent takes an extra query. If it yields null, the lookup key falls back
        // to this row's own PERSISTENTE_ID.
        Company parent = hasParent(parentId) ? ContentDatabaseManager.INSTANCE.getCompanyById(parentId) : null;
        String persistentId = parent != null ? parent.persistentId : AppUtils.getStringColumn(c, "PERSISTENTE_ID");
        // In INFO, "|" is turned into HTML "<br>", unlike the name, which the constructor splits
        // into text lines. The persistentId field takes the row's own PERSISTENTE_ID, not the
        // possibly parent-derived key used for the three lookups.
        return new CompanyBuilder(
            AppUtils.getStringColumn(c, "ID"),
            AppUtils.getStringColumn(c, "NAME"))
            .setInfo(StringUtils.replace(AppUtils.getStringColumn(c, "INFO"), "|", "<br>"))
            .setCountry(AppUtils.getStringColumn(c, "LAND"))
            .setCity(AppUtils.getStringColumn(c, "STADT"))
            .setPhone(AppUtils.getStringColumn(c, "TELEFON"))
            .setWeb(AppUtils.getStringColumn(c, "WEB"))
            .setEmail(AppUtils.getStringColumn(c, "EMAIL"))
            .setFax(AppUtils.getStringColumn(c, "FAX"))
            .setZip(AppUtils.getStringColumn(c, "PLZ"))
            .setAddress(AppUtils.getStringColumn(c, "ADRESSE"))
            .setHall(AppUtils.getStringColumn(c, "HALLE"))
            .setStand(AppUtils.getStringColumn(c, "STAND"))
            .setParentId(AppUtils.getStringColumn(c, "PARENT_ID"))
            .setPersistentId(AppUtils.getStringColumn(c, "PERSISTENTE_ID"))
            .setLogo(AppUtils.getStringColumn(c, "LOGO"))
            .setOrder(AppUtils.getStringColumn(c, "S_ORDER"))
            .setSplashId(AppUtils.getStringColumn(c, "SPLASH_ID"))
            .setListIcon(AppUtils.getStringColumn(c, "LISTENICON"))
            .setModified(DatabaseManager.INSTANCE.getFavoriteField(persistentId, ItemType.COMPANY, "modified"))
            .setDeleted(DatabaseManager.INSTANCE.getFavoriteField(persistentId, ItemType.COMPANY, "is_deleted"))
            .setRank(DatabaseManager.INSTANCE.getNoteAsInt(persistentId, ItemType.COMPANY, "status"))
            .build();
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Treats the literal text "null" like a missing value and returns "". getZip, getCountry and
     * getAddress do the same.
     */
    public String getCity() {
        return (city == null || city.equals("null") ? "" : city);
    }

    @Override
    public boolean equals(Object o) {
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // Company. Two companies whose persistentId is null are equal.
        if (o == null || this.getClass() != o.getClass())
            return false;

        Company other = (Company) o;
        return (persistentId == null) ? other.persistentId == null : persistentId.equals(other.persistentId);
    }

    public String getZip() {
        return (zip == null || zip.equals("null") ? "" : zip);
    }

    public String getCountry() {
        return (country == null || country.equals("null") ? "" : country);
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public int hashCode() {
        // Yields 355 + persistentId.hashCode(), or 355 when it is null, which matches equals
        // because both look only at persistentId.
        int result = 5;
        result = 71 * result + ((persistentId != null) ? persistentId.hashCode() : 0);
        return result;
    }

    public String getFax() {
        return fax;
    }

    public String getEmail() {
        return email;
    }

    public String getWeb() {
        return web;
    }

    public String getInfo() {
        return info;
    }

    public String getSplashId() {
        return splashId;
    }

    public String getAddress() {
        return (address == null || address.equals("null") ? "" : address);
    }

    /**
     * Adds ", " only after a non-empty address. "Main St 1", "12345", "Town", "DE" gives "Main St
     * 1, 12345 Town DE". With only zip "12345", the result is "12345  ", which trims to "12345".
     * With every part empty, the inner spaces trim away to "".
     */
    public String getFullAddress() {
        String fullAddress = getAddress() +
                ("".equals(getAddress()) ? "" : ", ") +
                getZip() + " " + getCity() + " " + getCountry();
        return fullAddress.trim();
    }

    @Override
    public ItemType getType() {
        return ItemType.COMPANY;
    }

    public String getHall() {
        return hall;
    }

    public String getStand() {
        return stand;
    }

    /**
     * Stands are looked up by the row id, not by the persistent id.
     */
    public List<Hall> getStands() {
        return ContentDatabaseManager.INSTANCE.getStandsByCompany(id);
    }

    public String getParentId() {
        return parentId;
    }

    public boolean hasArrow() {
        return hasArrow;
    }

    public boolean hasParent() {
        return hasParent(parentId);
    }

    private static boolean hasParent(String parentId) {
        // Both "" (or NULL) and "-1" mean no parent.
        return !StringUtils.isEmpty(parentId) && !parentId.equals("-1");
    }

    public String getLogo() {
        return logo;
    }

    /**
     * Each call goes through getParent, so it queries ContentDatabaseManager again whenever a
     * parent exists.
     */
    @Override
    protected String getId() {
        Company parent = getParent();
        return parent != null ? parent.persistentId : persistentId;
    }

    /**
     * Returns null when hasParent is false; otherwise it returns whatever getCompanyById gives for
     * parentId.
     */
    public Company getParent() {
        return (hasParent() ? ContentDatabaseManager.INSTANCE.getCompanyById(parentId) : null);
    }

}
