package de.teldatix.android.eyeguidecf.database;

import android.content.Context;

import de.teldatix.android.eyeguidecf.FileStorage;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Opens a content database file by its path: by default eyec.bin of the installed data pack. The
 * file arrives ready-made in the pack, so nothing is created here.
 */
class ContentDatabaseHelper extends SQLiteOpenHelper {

	ContentDatabaseHelper(Context context) {
		// The default path is the pack's eyec file as FileStorage reports it.
		this(context, FileStorage.INSTANCE.getEyecFile().getAbsolutePath());
	}

	ContentDatabaseHelper(Context context, String path) {
		// The fixed version 1 is compared with the file's user version. Schema changes arrive
		// through the update scripts instead of a version bump.
		super(context, path, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// the content database comes with the data pack
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// updates arrive as update.sql scripts in data packs
	}
}
