/*
 * Fills the rows of a company list, from a single cursor sectioned on one column or from several
 * cursors with a section column each and a section title. Each row shows the logo from the
 * pictures "logos" folder when that file exists, hall and stand joined by AppUtils, the HTML name
 * as plain text, and a state icon.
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

public class CompanyAdapter extends SectionedCursorAdapter {

	public CompanyAdapter(Context context, Cursor c,
			String sectionCollumn) {
		super(context, c, sectionCollumn);
	}
	
	public CompanyAdapter(Context context, Cursor[] Cursor, String[] sectionCollumn,
		      String sectionTitle) {
		super(context, Cursor, sectionCollumn, sectionTitle);
	}
	
	@Override
	protected Drawable getLeftIcon(Cursor cursor) {
		Drawable leftDrawable = null;
		String logo = AppUtils.getStringColumn(cursor, "LOGO");
		if(!TextUtils.isEmpty(logo)){
			File logoFile = FileStorage.INSTANCE.getLogoFile(logo);
			if(logoFile != null && logoFile.exists()){
				leftDrawable = loadDrawable(logoFile.getAbsolutePath());
			}
		}
		return leftDrawable;
	}
	@Override
	protected String getInfo(Cursor cursor) {
		return AppUtils.joinPipeLists(AppUtils.getStringColumn(cursor, "HALLE"),AppUtils.getStringColumn(cursor, "STAND"));
	}
	@Override
	protected String getTitle(Cursor cursor) {
		// The name is parsed as HTML and reduced to its text, so an entity such as &amp; shows as
		// &.
		return Html.fromHtml(AppUtils.getStringColumn(cursor, "NAME")).toString();
	}
	@Override
	protected Drawable getRightIcon(Cursor cursor) {
		// Favorites, notes and picture notes are keyed by the persistent id.
		String currentdata = AppUtils.getStringColumn(cursor, "PERSISTENTE_ID");
		// A row with no persistent id gets no state icon.
		if(TextUtils.isEmpty(currentdata)){
			return null;
		}
		try {
			return getStateDrawable(DatabaseManager.INSTANCE.getFavoriteStatus(Integer.valueOf(currentdata), ItemType.COMPANY), DatabaseManager.INSTANCE.hasNoteFor(ItemType.COMPANY, currentdata), DatabaseManager.INSTANCE.hasPicNotes(currentdata, ItemType.COMPANY));
		} catch (NumberFormatException e) {
			AppLogger.logException(e);
		}
		return null;
	}
}
