/*
 * Supplies the texts and icons of one row in a sectioned list, choosing what to show by the id
 * column the row's cursor carries: COMPANY_ID, PRODUCT_ID, TALK_ID or THEME_ID. Each getter checks
 * for these columns itself, so one adapter serves cursors of different kinds. A row with none of
 * these columns gets empty info texts and no icons.
 */
package de.teldatix.android.eyeguidecf.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.data.model.ItemType;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.util.AppUtils;

import java.io.File;

public class CompanyCursorAdapter extends SectionedCursorAdapter {

	/**
	 * Read once from the app config key "logoInListEnabled" and false when absent; lets company
	 * rows fall back to their LOGO column.
	 */
	private Boolean logoEnabled = false;

	public CompanyCursorAdapter(Context context, Cursor[] cursors, String[] captions, String groupColumn) {
		super(context, cursors, captions, groupColumn);
		logoEnabled = (Boolean) EyeGuideCFApp.getInstance().getConfig()
                .getValue("logoInListEnabled", Boolean.FALSE);
	}

	@Override
	protected Drawable getLeftIcon(Cursor cursor) {
		Drawable icon = null;

		// Only company rows get a left icon. LISTENICON is preferred, and LOGO is used only when
		// that is empty and logos are enabled. No icon results when neither name is set or the
		// logo file does not exist.
		if (AppUtils.getColumnIndexIgnoreCase(cursor, "COMPANY_ID") != -1) {
			// cursor with companies
			String name = AppUtils.getStringColumn(cursor, "LISTENICON");

			if (TextUtils.isEmpty(name) && logoEnabled) {
				name = AppUtils.getStringColumn(cursor, "LOGO");
			}

			if (!TextUtils.isEmpty(name)) {
				File picFile = FileStorage.INSTANCE.getLogoFile(name);
				if (picFile != null && picFile.exists()) {
					icon = loadDrawable(picFile.getAbsolutePath());
				}
			}
		}

		return icon;
	}

	@Override
	protected String getInfo(Cursor cursor) {
		String info = "";
		// Company and product rows are tested first, so a cursor that also carries TALK_ID shows
		// hall and stand here.
		if (AppUtils.getColumnIndexIgnoreCase(cursor, "COMPANY_ID") != -1
				|| AppUtils.getColumnIndexIgnoreCase(cursor, "PRODUCT_ID") != -1) {
			String hall = AppUtils.getStringColumn(cursor, "HALLE");
			String stand = AppUtils.getStringColumn(cursor, "STAND");
			info = AppUtils.joinPipeLists(hall, stand);
		} else if (AppUtils.getColumnIndexIgnoreCase(cursor, "TALK_ID") != -1) {
			// A talk's location is ORT, falling back to STAND, and a literal "null" string counts
			// as missing. ORT "null" with STAND "B1" gives the event range followed by " - B1".
			String loc = AppUtils.getStringColumn(cursor, "ORT");
			if (TextUtils.isEmpty(loc) || loc.equals("null")) {
				loc = AppUtils.getStringColumn(cursor, "STAND");
			}
			info = AppUtils.formatEventRange(cursor, true);
			if (!TextUtils.isEmpty(loc) && !loc.equals("null")) {
				info += " - " + loc;
			}
		}
		return info;
	}

	/*
	 * @see
	 * de.teldatix.android.eyeguidecf.adapter.SectionedCursorAdapter#getTitle(android
	 * .database.Cursor)
	 */
	@Override
	protected String getTitle(Cursor cursor) {
		String out = null;
		// A BLANK column takes precedence and is returned as is. Otherwise each "|" in TITEL
		// becomes a newline before the HTML markup is parsed to plain text.
		if (AppUtils.getColumnIndexIgnoreCase(cursor, "BLANK") != -1) {
			out = AppUtils.getStringColumn(cursor, "BLANK");
		} else {
			out = Html.fromHtml(
					AppUtils.getStringColumn(cursor, "TITEL").replaceAll("\\|", "\n")).toString();
		}
		return out;
	}

	/*
	 * @see
	 * de.teldatix.android.eyeguidecf.adapter.SectionedCursorAdapter#getRightIcon
	 * (android.database.Cursor)
	 */
	@Override
	protected Drawable getRightIcon(Cursor cursor) {
		Drawable icon = null;

		if (AppUtils.getColumnIndexIgnoreCase(cursor, "THEME_ID") != -1) {
			// cursor with themes
			icon = loadResourceDrawable(R.drawable.arrow_right);
		} else {
			String itemId = null;
			ItemType type = null;

			// Talk, company and product ids are tried in that order. A non-numeric id makes
			// Integer.valueOf throw, which is logged and leaves the row without an icon.
			if (AppUtils.getColumnIndexIgnoreCase(cursor, "TALK_ID") != -1) {
				itemId = AppUtils.getStringColumn(cursor, "TALK_ID");
				type = ItemType.TALK;
			} else if (AppUtils.getColumnIndexIgnoreCase(cursor, "COMPANY_ID") != -1) {
				itemId = AppUtils.getStringColumn(cursor, "COMPANY_ID");
				type = ItemType.COMPANY;
			} else if (AppUtils.getColumnIndexIgnoreCase(cursor, "PRODUCT_ID") != -1) {
				itemId = AppUtils.getStringColumn(cursor, "PRODUCT_ID");
				type = ItemType.PRODUCT;
			}

			if (!TextUtils.isEmpty(itemId) && type != null) {
				try {
					// The favorite status, text note flag and picture note flag together pick the
					// state drawable.
					int isFavorite = DatabaseManager.INSTANCE.getFavoriteStatus(Integer.valueOf(itemId),
							type);
					boolean hasNote = DatabaseManager.INSTANCE.hasNoteFor(type, itemId);
					boolean hasPicNote = DatabaseManager.INSTANCE.hasPicNotes(itemId, type);
					icon = getStateDrawable(isFavorite, hasNote, hasPicNote);
				} catch (NumberFormatException e) {
					AppLogger.logException(e);
				}
			}

		}
		return icon;
	}

	/*
	 * @see
	 * de.teldatix.android.eyeguidecf.adapter.SectionedCursorAdapter#getInfoTop
	 * (android.database.Cursor)
	 */
	@Override
	protected String getInfoTop(Cursor cursor) {
		String infoTop = "";
		// Only talk rows show categories; other rows, and talks with an empty KATEGORIE, get an
		// empty top line.
		if (AppUtils.getColumnIndexIgnoreCase(cursor, "TALK_ID") != -1) {
			String categories = AppUtils.getStringColumn(cursor, "KATEGORIE");
			if (!TextUtils.isEmpty(categories)) {
				infoTop = categories;
			}
		}
		return infoTop;
	}

}
