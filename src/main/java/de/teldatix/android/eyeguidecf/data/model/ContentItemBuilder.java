/*
 * Collects the values for one ContentItem through chained setters that each return the builder;
 * build then creates the item from the fields as they stand at that moment.
 */
package de.teldatix.android.eyeguidecf.data.model;

class ContentItemBuilder {
	/**
	 * Any string that is not set stays null, and status stays 0 unless setStatus is called.
	 */
	String subtitle, dateTime, info, personId, role, companyId, logos, logoCaptions, modified, isDeleted;
	String id = "";
	String title = "";
	int status;

	/**
	 * Both arguments overwrite the empty-string defaults, so a null id or title passed here stays
	 * null.
	 */
	public ContentItemBuilder(String id, String title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * Each call makes a new, independent ContentItem from the current values.
	 */
	public ContentItem build(){
		return new ContentItem(this);
	}

	public ContentItemBuilder setStatus(int status) {
		this.status = status;
		return this;
	}

	public ContentItemBuilder setSubtitle(String subtitle) {
		this.subtitle = subtitle;
		return this;
	}

	public ContentItemBuilder setDateTime(String dateTime) {
		this.dateTime = dateTime;
		return this;
	}

	public ContentItemBuilder setInfo(String info) {
		this.info = info;
		return this;
	}

	public ContentItemBuilder setPersonId(String personId) {
		this.personId = personId;
		return this;
	}

	public ContentItemBuilder setRole(String role) {
		this.role = role;
		return this;
	}

	public ContentItemBuilder setCompanyId(String companyId) {
		this.companyId = companyId;
		return this;
	}

	public ContentItemBuilder setLogos(String logos) {
		this.logos = logos;
		return this;
	}

	public ContentItemBuilder setLogoCaptions(String logoCaptions) {
		this.logoCaptions = logoCaptions;
		return this;
	}

	public ContentItemBuilder setModified(String modified) {
		this.modified = modified;
		return this;
	}

	public ContentItemBuilder setDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
		return this;
	}
}
