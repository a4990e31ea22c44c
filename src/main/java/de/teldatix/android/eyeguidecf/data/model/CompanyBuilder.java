/*
 * Collects Company field values through chained setters and passes itself to the package-private
 * Company constructor in build. id and name are fixed at construction. Every other string field
 * starts as "" except order, which starts null, and rank starts at 0.
 */
package de.teldatix.android.eyeguidecf.data.model;

/* package private */
class CompanyBuilder {
    final String id;
    final String name;
    /**
     * order has no default, unlike the string fields below. Company calls endsWith on it, so
     * setOrder must be called before build.
     */
    String order;
    /**
     * Becomes the company's status; it stays 0 when setRank is never called.
     */
    int rank;
    /**
     * The "" defaults hold only until a setter runs, because passing null replaces them. Company's
     * city, zip, country and address getters map null back to "", while the other getters return
     * it as is.
     */
    String address = "";
    String city = "";
    String zip = "";
    String phone = "";
    String fax = "";
    String country = "";
    String email = "";
    String web = "";
    String info = "";
    String hall = "";
    String stand = "";
    String parentId = "";
    String persistentId = "";
    String logo = "";
    String modified = "";
    String deleted = "";
    String splashId = "";
    String listIcon = "";

    /**
     * id and name can be set only here. name must be non-null because Company calls replaceAll on
     * it.
     */
    public CompanyBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Each call creates a new Company from the builder's current values, so one builder can
     * produce several companies.
     */
    public Company build() {
        return new Company(this);
    }

    public CompanyBuilder setRank(int rank) {
        this.rank = rank;
        return this;
    }

    public CompanyBuilder setAddress(String address) {
        this.address = address;
        return this;
    }

    public CompanyBuilder setOrder(String order) {
        this.order = order;
        return this;
    }

    public CompanyBuilder setCity(String city) {
        this.city = city;
        return this;
    }

    public CompanyBuilder setZip(String zip) {
        this.zip = zip;
        return this;
    }

    public CompanyBuilder setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public CompanyBuilder setFax(String fax) {
        this.fax = fax;
        return this;
    }

    public CompanyBuilder setCountry(String country) {
        this.country = country;
        return this;
    }

    public CompanyBuilder setListIcon(String listIcon) {
        this.listIcon = listIcon;
        return this;
    }

    public CompanyBuilder setEmail(String email) {
        this.email = email;
        return this;
    }

    public CompanyBuilder setWeb(String web) {
        this.web = web;
        return this;
    }

    public CompanyBuilder setInfo(String info) {
        this.info = info;
        return this;
    }

    public CompanyBuilder setHall(String hall) {
        this.hall = hall;
        return this;
    }

    public CompanyBuilder setStand(String stand) {
        this.stand = stand;
        return this;
    }

    public CompanyBuilder setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public CompanyBuilder setPersistentId(String persistentId) {
        this.persistentId = persistentId;
        return this;
    }

    public CompanyBuilder setLogo(String logo) {
        this.logo = logo;
        return this;
    }

    public CompanyBuilder setModified(String modified) {
        this.modified = modified;
        return this;
    }

    public CompanyBuilder setDeleted(String deleted) {
        this.deleted = deleted;
        return this;
    }

    public CompanyBuilder setSplashId(String splashId) {
        this.splashId = splashId;
        return this;
    }
}
