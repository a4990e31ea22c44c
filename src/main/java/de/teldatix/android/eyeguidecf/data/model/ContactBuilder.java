/*
 * Collects contact values step by step and hands them to the Contact constructor. The fields are
 * package private so Contact can read them directly, and each setter returns the builder so calls
 * can be chained, as Contact.fromCursor does.
 */
package de.teldatix.android.eyeguidecf.data.model;

public class ContactBuilder {
    String id;
    String persistentId;
    String displayName;
    String firstName;
    String lastName;
    String title;
    String company;
    String position;
    String info;
    String phone;
    String fax;
    String email;
    String web;
    String picture;

    /**
     * id and persistentId are the only values required up front; every other field stays null
     * unless its setter is called.
     */
    public ContactBuilder(String id, String persistentId) {
        this.id = id;
        this.persistentId = persistentId;
    }

    /**
     * Each call creates a separate Contact from the current values, so one builder can produce
     * several contacts.
     */
    public Contact build() {
        return new Contact(this);
    }

    public ContactBuilder setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public ContactBuilder setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public ContactBuilder setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public ContactBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ContactBuilder setCompany(String company) {
        this.company = company;
        return this;
    }

    public ContactBuilder setPosition(String position) {
        this.position = position;
        return this;
    }

    public ContactBuilder setInfo(String info) {
        this.info = info;
        return this;
    }

    public ContactBuilder setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public ContactBuilder setFax(String fax) {
        this.fax = fax;
        return this;
    }

    public ContactBuilder setEmail(String email) {
        this.email = email;
        return this;
    }

    public ContactBuilder setWeb(String web) {
        this.web = web;
        return this;
    }

    public ContactBuilder setPicture(String picture) {
        this.picture = picture;
        return this;
    }
}
