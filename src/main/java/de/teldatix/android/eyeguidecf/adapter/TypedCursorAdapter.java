/*
 * Lists rows of one item type, with a logo on the left, a status icon on the right and an info
 * line. The info line's content depends on which marker columns the cursor has. The stored item
 * type is passed to every favorite, note and picture lookup.
 */
package de.teldatix.android.eyeguidecf.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.ItemType;
import de.teldatix.android.eyeguidecf.util.AppUtils;

import java.io.File;

public class TypedCursorAdapter extends SectionedCursorAdapter {

	private ItemType type;

	public TypedCursorAdapter(Context context, Cursor c, String sortColumn,
			ItemType type) {
		super(context, c, sortColumn);

		this.type = type;
	}

	@Override
	protected Drawable getLeftIcon(Cursor c) {
		// LISTENICON wins over LOGO. The file is looked for among logos and then brands, and a
		// missing file gives no icon. loadDrawable itself returns null until the image is cached.
		String logo = AppUtils.getStringColumn(c, "LISTENICON");
		if (TextUtils.isEmpty(logo)) {
			logo = AppUtils.getStringColumn(c, "LOGO");
		}
		if (!TextUtils.isEmpty(logo)) {
			File f = FileStorage.INSTANCE.getLogoFile(logo);
			if (f == null || !f.exists()) {
				f = FileStorage.INSTANCE.getBrandFile(logo);
			}
			if (f != null && f.exists()) {
				return loadDrawable(f.getAbsolutePath());
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	@Override
	protected String getInfo(Cursor c) {
		// Each later block replaces info, so when several marker columns are present the last
		// matching one decides the line.
		String info = "";

		if (AppUtils.getColumnIndexIgnoreCase(c, "brand") > -1) {
			info = AppUtils.getStringColumn(c, "FIRMA") + " | ";
		}

		info += AppUtils.joinPipeLists(
				AppUtils.getStringColumn(c, "HALLE"),
				AppUtils.getStringColumn(c, "STAND"));

		// Trimming removes spaces at the ends, such as the one after the pipe when nothing follows
		// it.
		info = info.trim();

		if (AppUtils.getColumnIndexIgnoreCase(c, "talk") > -1) {

			String place = AppUtils.getStringColumn(c, "ort");
			if (TextUtils.isEmpty(place)) {
				// Talks without a place fall back to the hall and stand text.
				place = info;
			}

			if (place.equals("")) {
				info = AppUtils.formatEventRange(c, true);
			} else {
				info = AppUtils.formatEventRange(c, true) + " - " + place;
			}
		}

		if (AppUtils.getColumnIndexIgnoreCase(c, "url") > -1) {
		}

		if (AppUtils.getColumnIndexIgnoreCase(c, "person") > -1) {

			String position = AppUtils.getStringColumn(c, "position");
			String company = AppUtils.getStringColumn(c, "firma");

			// Person rows show "position - company", or whichever part is not empty.
			if (TextUtils.isEmpty(position) && !TextUtils.isEmpty(company)) {
				info = company;
			} else if (!TextUtils.isEmpty(company)) {
				info = position + " - " + company;
			} else {
				info = position;
			}
		}

		if (AppUtils.getColumnIndexIgnoreCase(c, "info") > -1) {

			String datetime = "";

			// An unreadable timestamp is ignored, leaving only the subtitle.
			try {
				datetime = AppUtils.formatDateAndTime(AppUtils
						.parseMinuteTimestamp(AppUtils.getStringColumn(c,
								"datumzeit")));
			} catch (Exception e) {
			}

			String sub = AppUtils.getStringColumn(c, "untertitel");
			if (!TextUtils.isEmpty(datetime) && !TextUtils.isEmpty(sub)) {
				datetime = datetime + " - ";
			}

			info = datetime + sub;
		}

		return info;
	}

	@Override
	protected String getTitle(Cursor c) {
		String title = AppUtils.getStringColumn(c, "titel");
		// Html.fromHtml drops markup and decodes entities, so "A &amp; B" becomes "A & B".
		return Html.fromHtml(title).toString();
	}

	@Override
	protected Drawable getRightIcon(Cursor c) {
		String id = AppUtils.getStringColumn(c, "_id");
		// An empty or non-numeric id gives no icon; a parse failure is logged.
		if (!TextUtils.isEmpty(id)) {

			try {

				int favStatus = DatabaseManager.INSTANCE.getFavoriteStatus(Integer
						.valueOf(id).intValue(), type);
				boolean hasNote = DatabaseManager.INSTANCE.hasNoteFor(type, id);
				boolean hasPic = DatabaseManager.INSTANCE.hasPicNotes(id, type);

				return getStateDrawable(favStatus, hasNote, hasPic);
			} catch (NumberFormatException e) {
				AppLogger.logException(e);
			}
		}

		return null;
	}

	@Override
	protected String getInfoTop(Cursor c) {
		// Only talk rows get a top line, which holds their category.
		if (AppUtils.getColumnIndexIgnoreCase(c, "talk") > -1) {
			return AppUtils.getStringColumn(c, "kategorie");
		}
		return "";
	}
}
