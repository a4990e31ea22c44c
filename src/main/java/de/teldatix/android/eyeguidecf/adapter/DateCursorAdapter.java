/*
 * Lists dated info entries from several cursors, sectioned by the "datumzeit" column. Each row
 * shows a date-and-company line and a status icon.
 */
package de.teldatix.android.eyeguidecf.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.ItemType;
import de.teldatix.android.eyeguidecf.util.AppUtils;

public class DateCursorAdapter extends SectionedCursorAdapter {

	public DateCursorAdapter(Context context,
			Cursor[] cursorList, String[] idColumnName) {
		super(context, cursorList, idColumnName, "datumzeit");

		// The sort column contains neither "halle" nor "begin", so the base class picks name
		// sorting; this switches it to date sections.
		setSortMode(SortMode.SORT_TIME);
	}

	@Override
	protected String getInfo(Cursor c) {
		return AppUtils.normalizeDate(AppUtils.getStringColumn(c, "datumzeit"))
				+ " - " + AppUtils.getStringColumn(c, "firma");
	}

	@Override
	protected String getTitle(Cursor c) {
		return AppUtils.getStringColumn(c, "titel");
	}

	@Override
	protected Drawable getRightIcon(Cursor c) {
		// The icon combines favorite, note and picture state, looked up by the row's _id with the
		// INFO item type.
		String id = AppUtils.getStringColumn(c, "_id");
		int favStatus = DatabaseManager.INSTANCE.getFavoriteStatus(Integer
				.valueOf(id), ItemType.INFO);
		boolean hasNote = DatabaseManager.INSTANCE.hasNoteFor(ItemType.INFO, id);
		boolean hasPic = DatabaseManager.INSTANCE.hasPicNotes(id, ItemType.INFO);

		return this.getStateDrawable(favStatus, hasNote, hasPic);

	}

}
