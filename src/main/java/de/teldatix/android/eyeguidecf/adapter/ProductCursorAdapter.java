/*
 * Lists products from one cursor with a title and a status icon but no info lines. Sections are
 * built from the given sort column.
 */
package de.teldatix.android.eyeguidecf.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.ItemType;
import de.teldatix.android.eyeguidecf.util.AppUtils;

public class ProductCursorAdapter extends SectionedCursorAdapter {

	public ProductCursorAdapter(Context context, Cursor c, String sortColumn) {
		super(context, c, sortColumn);
	}

	@Override
	protected String getInfoTop(Cursor c) {
		return "";
	}

	@Override
	protected String getInfo(Cursor c) {

		return null;
	}

	@Override
	protected String getTitle(Cursor c) {
		// Pipes in the title become line breaks, so "Chair|Oak" shows on two lines.
		String title = AppUtils.getStringColumn(c, "TITEL");
		return title.replaceAll("\\|", "\n");
	}

	@Override
	protected Drawable getRightIcon(Cursor c) {
		String id = AppUtils.getStringColumn(c, "_id");
		// An empty id, or one that is not a number, gives no icon; a parse failure is logged.
		if (!TextUtils.isEmpty(id)) {

			try {

				// The PRODUCT item type selects which favorites, notes and pictures are consulted.
				int favStatus = DatabaseManager.INSTANCE.getFavoriteStatus(Integer
						.valueOf(id).intValue(), ItemType.PRODUCT);
				boolean hasNote = DatabaseManager.INSTANCE.hasNoteFor(ItemType.PRODUCT, id);
				boolean hasPic = DatabaseManager.INSTANCE.hasPicNotes(id,
						ItemType.PRODUCT);

				return getStateDrawable(favStatus, hasNote, hasPic);
			} catch (NumberFormatException e) {
				AppLogger.logException(e);
			}
		}

		return null;
	}
}
