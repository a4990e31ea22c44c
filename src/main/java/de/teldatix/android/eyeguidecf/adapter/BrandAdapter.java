/*
 * Fills the rows of a brand list sectioned on the "name" column. Each row shows the brand image
 * from the pictures "brands" folder when that file exists, the firm with hall and stand, and a
 * state icon built from the favorite, note and picture-note lookups for the row's _id.
 */
package de.teldatix.android.eyeguidecf.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.ItemType;
import de.teldatix.android.eyeguidecf.util.AppUtils;

import java.io.File;

public class BrandAdapter extends SectionedCursorAdapter {

		public BrandAdapter(Context context, Cursor c) {
			super(context, c, "name");
		}

		@Override
		protected android.graphics.drawable.Drawable getLeftIcon(Cursor cursor) {
			Drawable leftDrawable = null;
			String logo = AppUtils.getStringColumn(cursor, "logo");
			if(!TextUtils.isEmpty(logo)){
				File image = FileStorage.INSTANCE.getBrandFile(logo);
				if(image != null && image.exists()){
					leftDrawable = loadDrawable(image.getAbsolutePath());
				}
			}
			return leftDrawable;
		}

		@Override
		protected String getInfo(Cursor cursor) {
			StringBuilder info = new StringBuilder();
			info.append(AppUtils.getStringColumn(cursor, "firma"));
			// Hall and stand are always joined with a space, so trim decides whether both are
			// blank. Example: hall "3" and stand "" append " | 3 " after the firm.
			String halleStand = AppUtils.getStringColumn(cursor, "halle")+" "+AppUtils.getStringColumn(cursor, "stand");
			if(!TextUtils.isEmpty(halleStand.trim())){
				info.append(" | ");
				info.append(halleStand);
			}
			return info.toString();
		}

		@Override
		protected String getTitle(Cursor cursor) {
			return AppUtils.getStringColumn(cursor, "name");
		}

		@Override
		protected Drawable getRightIcon(Cursor cursor) {
			// The _id column must hold an integer, since Integer.valueOf parses it here for the
			// favorite lookup.
			String currentdata = AppUtils.getStringColumn(cursor, "_id");
			return getStateDrawable(DatabaseManager.INSTANCE.getFavoriteStatus(Integer.valueOf(currentdata), ItemType.BRAND), DatabaseManager.INSTANCE.hasNoteFor(ItemType.BRAND, currentdata), DatabaseManager.INSTANCE.hasPicNotes(currentdata, ItemType.BRAND));
		}

}
