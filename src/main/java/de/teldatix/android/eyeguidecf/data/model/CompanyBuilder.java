package de.teldatix.android.eyeguidecf.data.model;

/**
 * The builder starts with id and name, and all other fields default to null, with status 0, until
 * set. Each setter returns the builder so calls can be chained.
 */
class CompanyBuilder {

    String id, sortOrder, address, city, zip, country, phone, fax, email, web, info, logo, splashId, modified, deleted,
            firmaId, firmaName, name;
    int status;

    public CompanyBuilder(final String id, final String name) {
        this.id = id;
        this.name = name;
    }

    public Company build() {
        // Every build creates a new Company from the builder's current field values.
        return new Company(this);
    }

    public CompanyBuilder setStatus(int status) {
        this.status = status;
        return this;
    }

    public CompanyBuilder setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }

    public CompanyBuilder setAddress(String address) {
        this.address = address;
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

    public CompanyBuilder setCountry(String country) {
        this.country = country;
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

    public CompanyBuilder setSplashId(String splashId) {
        this.splashId = splashId;
        return this;
    }

    public CompanyBuilder setLogo(String logo) {
        this.logo = logo;
        return this;
    }

    public CompanyBuilder setFirmaId(String firmaId) {
        this.firmaId = firmaId;
        return this;
    }

    public CompanyBuilder setFirmaName(String firmaName) {
        this.firmaName = firmaName;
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
}
