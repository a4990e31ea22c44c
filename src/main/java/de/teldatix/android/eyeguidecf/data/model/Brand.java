/*
 * Builds a read-only brand from one row of the content database and answers its fields for
 * display. fromCursor reads the row's columns into a BrandBuilder, adds the modified, deleted and
 * status values looked up by the row ID, and builds; the constructor then copies each builder
 * field. The address helpers treat both null and the literal text "null" as empty and join the
 * parts into one line.
 */
package de.teldatix.android.eyeguidecf.data.model;

import static de.teldatix.android.eyeguidecf.util.AppUtils.getStringColumn;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.database.DatabaseManager;

/**
 * basically a readonly class to collect brand properties
 */
public class Brand extends Entity implements Flaggable {

    private final String description, address, city, zip, country, phone, fax, email, web, info, logo, splashId,
            companyId, companyName;

    /**
     * Only BrandBuilder.build calls this. The builder's name must not be null, since replaceAll is
     * called on it; replaceAll takes a regex, so the pipe is escaped, and a name such as
     * "Acme|Tools" becomes two lines.
     */
    Brand(BrandBuilder cb) {

        this.id = cb.id;
        description = cb.name.replaceAll("\\|", "\n");
        this.sortOrder = cb.sortOrder;
        this.address = cb.address;
        this.city = cb.city;
        this.zip = cb.zip;
        this.country = cb.country;
        this.phone = cb.phone;
        this.fax = cb.fax;
        this.email = cb.email;
        this.web = cb.web;
        this.info = cb.info;
        // The persistent id is the same as the row id for brands, unlike products and talks.
        this.persistentId = cb.id;
        this.logo = cb.logo;
        this.modifiedDate = cb.modified;
        this.deletedFlag = cb.deleted;
        this.splashId = cb.splashId;
        this.status = cb.status;
        this.companyId = cb.firmaId;
        this.companyName = cb.firmaName;
    }

    public static Brand fromCursor(Cursor cursor) {
        // The favorite and note data for brands is stored under the BRAND type, matching
        // getType.
        final String contentId = getStringColumn(cursor, "ID");
        BrandBuilder builder = new BrandBuilder(getStringColumn(cursor, "ID"), getStringColumn(cursor, "NAME"));
        builder.setInfo(getStringColumn(cursor, "INFO")).setCountry(getStringColumn(cursor, "LAND"))
                .setCity(getStringColumn(cursor, "STADT"));
        builder.setPhone(getStringColumn(cursor, "TELEFON")).setWeb(getStringColumn(cursor, "WEB"))
                .setEmail(getStringColumn(cursor, "EMAIL")).setFax(getStringColumn(cursor, "FAX"));
        builder.setZip(getStringColumn(cursor, "PLZ")).setAddress(getStringColumn(cursor, "ADRESSE"))
                .setLogo(getStringColumn(cursor, "LOGO")).setSortOrder(getStringColumn(cursor, "S_ORDER"));
        builder.setSplashId(getStringColumn(cursor, "SPLASH_ID")).setFirmaId(getStringColumn(cursor, "FIRMA_ID"))
                .setFirmaName(getStringColumn(cursor, "FIRMA"));
        // These three values come from DatabaseManager by the row id, not from the cursor, so they
        // reflect what the private database holds for this brand.
        builder.setModified(DatabaseManager.INSTANCE.getFavoriteField(contentId, ItemType.BRAND,
                "modified"))
                .setDeleted(DatabaseManager.INSTANCE.getFavoriteField(contentId, ItemType.BRAND,
                        "is_deleted"))
                .setStatus(DatabaseManager.INSTANCE.getNoteAsInt(contentId, ItemType.BRAND, "status"));

        return builder.build();
    }

    /**
     * The text "null" is treated like a real null here and in the two helpers below, so neither
     * ever reaches the joined address.
     */
    private String cityOrEmpty() {
        return city != null && !city.equals("null") ? city : "";
    }

    private String zipOrEmpty() {
        return zip != null && !zip.equals("null") ? zip : "";
    }

    private String countryOrEmpty() {
        return country != null && !country.equals("null") ? country : "";
    }

    @Override
    public String getName() {
        return description;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPhone() {
        return phone;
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
        // Same rule as the helpers above, but public; getFullAddress relies on it to decide
        // whether a comma follows.
        return address != null && !address.equals("null") ? address : "";
    }

    public String getFullAddress() {

        // The comma only follows a non-empty address, and trim drops the spaces left by empty
        // parts. Example: "Main St 1", "12345", "Springfield", "" gives "Main St 1, 12345
        // Springfield"; with no address and no zip it gives just "Springfield".
        return ("" + getAddress() + ("".equals(getAddress()) ? "" : ", ") + zipOrEmpty() + " " + cityOrEmpty() + " " + countryOrEmpty())
                .trim();
    }

    public String getLogo() {
        return logo;
    }

    @Override
    public ItemType getType() {
        return ItemType.BRAND;
    }
}
