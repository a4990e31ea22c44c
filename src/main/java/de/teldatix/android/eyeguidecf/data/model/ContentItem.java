/*
 * Holds one content entry of type INFO as immutable fields, filled once through
 * ContentItemBuilder. fromCursor reads the text columns of the cursor's current row and takes the
 * modified date, deleted flag and status from DatabaseManager by the row's ID. It then hands
 * everything to the builder, whose build calls the package-private constructor.
 */
package de.teldatix.android.eyeguidecf.data.model;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.util.AppUtils;

public class ContentItem extends Entity implements Flaggable {

	private final String title;
	private final String subtitle;
	private final String dateTime;
	private final String info;
	private final String personId;
	private final String role;
	private final String companyId;
	private final String logos;
	private final String logoCaptions;

	/**
	 * Copies each builder value once, writing id to both id and persistentId; status, modifiedDate
	 * and deletedFlag are fields not declared in this class. Setter calls made on the builder
	 * after this do not reach the built item.
	 */
	ContentItem(ContentItemBuilder builder) {
		id = builder.id;
		persistentId = builder.id;
		title = builder.title;
		subtitle = builder.subtitle;
		dateTime = builder.dateTime;
		info = builder.info;
		personId = builder.personId;
		role = builder.role;
		companyId = builder.companyId;
		status = builder.status;
		logos = builder.logos;
		logoCaptions = builder.logoCaptions;
		modifiedDate = builder.modified;
		deletedFlag = builder.isDeleted;
	}

	/**
	 * Reads the cursor's current row without moving the cursor. The three DatabaseManager calls
	 * all key on the same ID with ItemType.INFO, so each item built costs three lookups on top of
	 * the cursor read.
	 */
	public static ContentItem fromCursor(Cursor cursor) {
		String id = AppUtils.getStringColumn(cursor, "ID");
		return new ContentItemBuilder(AppUtils.getStringColumn(cursor, "ID"), AppUtils.getStringColumn(cursor, "TITEL"))
				.setSubtitle(AppUtils.getStringColumn(cursor,"UNTERTITEL"))
				.setDateTime(AppUtils.getStringColumn(cursor,"DATUMZEIT"))
				.setInfo(AppUtils.getStringColumn(cursor, "INFO"))
				.setPersonId(AppUtils.getStringColumn(cursor,"PERSON_ID"))
				.setRole(AppUtils.getStringColumn(cursor, "ROLLE"))
				.setCompanyId(AppUtils.getStringColumn(cursor, "FIRMA_ID"))
				.setLogos(AppUtils.getStringColumn(cursor, "LOGOS"))
				.setLogoCaptions(AppUtils.getStringColumn(cursor, "LOGO_CAPTIONS"))
				.setModified(DatabaseManager.INSTANCE.getFavoriteField(id, ItemType.INFO, "modified"))
				.setDeleted(DatabaseManager.INSTANCE.getFavoriteField(id, ItemType.INFO, "is_deleted"))
				.setStatus(DatabaseManager.INSTANCE.getNoteAsInt(id, ItemType.INFO, "status"))
				.build();
	}

	@Override
	public String getName() {
		return title;
	}

	public String getSubtitleText() {
		return subtitle;
	}

	public String getInfo() {
		return info;
	}

	public String getPersonId() {
		return personId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getLogos() {
		return logos;
	}

	public String getLogoCaptions() {
		return logoCaptions;
	}

	@Override
	public ItemType getType() {
		return ItemType.INFO;
	}
}
