/*
 * Supplies row texts and icons for a sectioned list of talks and calendar entries, telling them
 * apart by a calendar_id or TALK_ID column; THEME_ID rows get only a forward arrow. It can be
 * built over one cursor or over several cursors with section captions.
 */
package de.teldatix.android.eyeguidecf.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;

import org.apache.commons.lang3.StringUtils;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.data.model.ItemType;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.util.AppUtils;

public class TalkCursorAdapter extends SectionedCursorAdapter {

	public TalkCursorAdapter(Context context, Cursor cursor, String groupColumn) {
		super(context, cursor, groupColumn);
	}

	public TalkCursorAdapter(Context context, Cursor[] cursors, String[] captions, String groupColumn) {
		super(context, cursors, captions, groupColumn);
	}

	@Override
	protected String getInfo(Cursor cursor) {
		String info = "";
		// calendar_id is checked first, so a calendar row shows its begin-to-end range even if it
		// also has TALK_ID.
		if (AppUtils.getColumnIndexIgnoreCase(cursor, "calendar_id") != -1) {
			info = AppUtils.formatDateRange(cursor, "begin", "end", true);
		} else if (AppUtils.getColumnIndexIgnoreCase(cursor, "TALK_ID") != -1) {
			// The location falls back to STAND when it is empty or the literal "null". A location
			// of "Room 2" gives the event range followed by " - Room 2".
			String loc = AppUtils.getStringColumn(cursor, "location");
			if (StringUtils.isEmpty(loc) || loc.equals("null")) {
				loc = AppUtils.getStringColumn(cursor, "STAND");
			}
			info = AppUtils.formatEventRange(cursor, true);
			if (!StringUtils.isEmpty(loc) && !loc.equals("null")) {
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
		// Title precedence is BLANK, then a plain title column, then TITEL with each "|" replaced
		// by a newline before its HTML is parsed to text.
		if (AppUtils.getColumnIndexIgnoreCase(cursor, "BLANK") != -1) {
			out = AppUtils.getStringColumn(cursor, "BLANK");
		} else if (AppUtils.getColumnIndexIgnoreCase(cursor, "title") != -1) {
			out = AppUtils.getStringColumn(cursor, "title");
		} else {
			out = Html.fromHtml(AppUtils.getStringColumn(cursor, "TITEL").replaceAll("\\|", "\n")).toString();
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
		} else if (AppUtils.getColumnIndexIgnoreCase(cursor, "calendar_id") != -1) {
			// calendar entries have no icon
		} else if (AppUtils.getColumnIndexIgnoreCase(cursor, "TALK_ID") != -1) {
			// Integer.valueOf requires TALK_ID to hold a decimal number; the favorite status and
			// both note flags then pick the state drawable.
			String talkId = AppUtils.getStringColumn(cursor, "TALK_ID");
			int isFavorite = DatabaseManager.INSTANCE.getFavoriteStatus(Integer.valueOf(talkId), ItemType.TALK);
			boolean hasNote = DatabaseManager.INSTANCE.hasNoteFor(ItemType.TALK, talkId);
			boolean hasPicNote = DatabaseManager.INSTANCE.hasPicNotes(talkId, ItemType.TALK);
			icon = getStateDrawable(isFavorite, hasNote, hasPicNote);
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
		// Calendar rows, and talks whose KATEGORIE is empty, get an empty top line.
		if (AppUtils.getColumnIndexIgnoreCase(cursor, "calendar_id") != -1) {
			// calendar entries have no category
		} else if (AppUtils.getColumnIndexIgnoreCase(cursor, "TALK_ID") != -1) {
			String categories = AppUtils.getStringColumn(cursor, "KATEGORIE");
			if (!TextUtils.isEmpty(categories)) {
				infoTop = categories;
			}
		}
		return infoTop;
	}

}
