/*
 * Collects a brand's fields through chained setters, each storing one value and returning the same
 * builder. build then hands the builder to the Brand constructor, which reads its package-private
 * fields directly. Only id and name are given through the constructor; any string never set stays
 * null and status stays 0.
 */
package de.teldatix.android.eyeguidecf.data.model;

class BrandBuilder {

    /**
     * Package-private so the Brand constructor can read them without getters; firmaId and
     * firmaName become the brand's company id and name, modified and deleted its modified date and
     * deleted flag.
     */
    String id, sortOrder, address, city, zip, country, phone, fax, email, web, info, logo, splashId, modified, deleted,
            firmaId, firmaName, name;
    /**
     * Stays 0 unless setStatus is called; fromCursor sets it from the note's status.
     */
    int status;

    /**
     * The name must be non-null by the time build runs, because Brand splits it on the pipe
     * character.
     */
    public BrandBuilder(final String id, final String name) {
        this.id = id;
        this.name = name;
    }

    public Brand build() {
        // Every build creates a new Brand from the builder's current field values.
        return new Brand(this);
    }

    /**
     * Each setter overwrites any earlier value, so calling one twice keeps the last.
     */
    public BrandBuilder setStatus(int status) {
        this.status = status;
        return this;
    }

    public BrandBuilder setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }

    public BrandBuilder setAddress(String address) {
        this.address = address;
        return this;
    }

    public BrandBuilder setCity(String city) {
        this.city = city;
        return this;
    }

    public BrandBuilder setZip(String zip) {
        this.zip = zip;
        return this;
    }

    public BrandBuilder setCountry(String country) {
        this.country = country;
        return this;
    }

    public BrandBuilder setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public BrandBuilder setFax(String fax) {
        this.fax = fax;
        return this;
    }

    public BrandBuilder setEmail(String email) {
        this.email = email;
        return this;
    }

    public BrandBuilder setWeb(String web) {
        this.web = web;
        return this;
    }

    public BrandBuilder setInfo(String info) {
        this.info = info;
        return this;
    }

    public BrandBuilder setSplashId(String splashId) {
        this.splashId = splashId;
        return this;
    }

    public BrandBuilder setLogo(String logo) {
        this.logo = logo;
        return this;
    }

    public BrandBuilder setFirmaId(String firmaId) {
        this.firmaId = firmaId;
        return this;
    }

    public BrandBuilder setFirmaName(String firmaName) {
        this.firmaName = firmaName;
        return this;
    }

    public BrandBuilder setModified(String modified) {
        this.modified = modified;
        return this;
    }

    public BrandBuilder setDeleted(String deleted) {
        this.deleted = deleted;
        return this;
    }
}
