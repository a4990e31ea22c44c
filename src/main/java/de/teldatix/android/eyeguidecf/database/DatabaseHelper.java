package de.teldatix.android.eyeguidecf.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the private database (favourites, notes, photo notes, calendar events) in the app's
 * database folder. Its tables are made by DataInstaller.createTables at every start.
 */
class DatabaseHelper extends SQLiteOpenHelper {

	static final String NAME = "privatedb.db";

	DatabaseHelper(Context context) {
		// Version 1 with a null cursor factory. Since onCreate is empty, opening only creates the
		// file named NAME, with no tables.
		super(context, NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// the tables come from DataInstaller.createTables
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// one version so far
	}
}
