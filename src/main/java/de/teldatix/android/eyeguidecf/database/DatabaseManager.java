/*
 * Keeps the app's private SQLite data (favorites and bookmarks, text notes, picture notes and
 * links to calendar events) behind one enum singleton. Access goes through prepareStatement,
 * rawQuery or getDatabasePath. Each of these creates the DatabaseHelper on first use and reopens
 * the writable database whenever it is null or closed, so calls made after close() still work.
 * Item kinds are stored as ItemType ordinals in a type column, and rows are keyed by entity_id
 * plus type. Query methods return Cursors that the caller must close. The build*FavoritesQuery
 * methods instead return SQL text that joins content tables with the favorites table through a
 * privatedb schema.
 */
package de.teldatix.android.eyeguidecf.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.data.model.Details;
import de.teldatix.android.eyeguidecf.data.model.Favorite;
import de.teldatix.android.eyeguidecf.data.model.Flaggable;
import de.teldatix.android.eyeguidecf.data.model.ItemType;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.CalendarUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A single-constant enum gives one process-wide instance, and all connection state lives in its
 * two fields.
 */
public enum DatabaseManager {
	INSTANCE;

	/**
	 * Created from the application context on first use and kept after close(), so reopening
	 * reuses it.
	 */
	private DatabaseHelper dbHelper;
	
	/**
	 * Package-visible, and replaced by a fresh writable handle whenever it is null or no longer
	 * open.
	 */
	SQLiteDatabase database = null; 

	/**
	 * Opens the database if needed, compiles sql and binds each parameter to the 1-based
	 * placeholder at its array position, binding null as SQL NULL. A null array leaves every
	 * placeholder unbound. The caller owns the returned statement and must close it.
	 */
	private synchronized SQLiteStatement prepareStatement(final String sql, String... parameters) {
		// open database if necessary
		if (database == null || !database.isOpen()) {
			if (dbHelper == null) {
				dbHelper = new DatabaseHelper(EyeGuideCFApp.getInstance().getApplicationContext());
			}
			database = dbHelper.getWritableDatabase();
		}

		// prepare SQL statement
		SQLiteStatement statement = database.compileStatement(sql);
		if (parameters != null) {
			for (int i=0; i < parameters.length; i++) {
				if (parameters[i] == null) {
					statement.bindNull(i+1);
				} else {
					statement.bindString(i+1, parameters[i]);
				}
			}
		}
		
		return statement;
	}

	
	/**
	 * Runs a statement that returns no rows and logs it first. The statement is closed right after
	 * it runs, so it is never reused.
	 */
	private synchronized void executeUpdate(final String updateSql, String... parameters) {
		SQLiteStatement statement = prepareStatement(updateSql, parameters);
		AppLogger.logInfo("private db statement " + statement.toString());
		 
		statement.execute();
		statement.close();
	}
	
	/**
	 * Returns the first column of the first result row as a long, which suits the COUNT queries
	 * below.
	 */
	private synchronized long queryLong(final String queryStringDb, String... parameters) {
		SQLiteStatement statement = prepareStatement(queryStringDb, parameters);
		
		long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	}

	/**
	 * For SQL whose values are already written into the text, so no placeholders are bound.
	 */
	private synchronized SQLiteStatement compileRawStatement(final String fullSql) {
		return prepareStatement(fullSql, (String[]) null);
	}
	
	private synchronized long queryRawLong(final String fullSql) {
		SQLiteStatement statement = compileRawStatement(fullSql);
		long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	}
	
	// wrapper around raw query
	public synchronized Cursor rawQuery(final String sql, String... parameters) {
		// open database if necessary
		if (database == null || !database.isOpen()) {
			// Uses the same lazy open as prepareStatement, repeated here because cursors come from
			// the database directly rather than from a compiled statement.
			if (dbHelper == null) {
				dbHelper = new DatabaseHelper(EyeGuideCFApp.getInstance().getApplicationContext());
			}
			database = dbHelper.getWritableDatabase();
		}
		
		// Parameters are bound as strings. The caller owns the returned cursor and must close it.
		Cursor result = database.rawQuery(sql, parameters);
		
		return result;
	}
	/**
	 * Executes SQL that has no bound values and, unlike executeUpdate, does not log it.
	 */
	public synchronized void executeRaw(final String fullSql) {
		SQLiteStatement statement = compileRawStatement(fullSql);
		
		statement.execute();
		statement.close();
	}
	
	/**
	 * Returns every notes row for this entity and item type, matching the type by its ItemType
	 * ordinal.
	 */
	private Cursor findNotesByEntity(ItemType itemType, String entityId) {
		String queryString = "SELECT * FROM notes WHERE entity_id = ? AND type = ?";
		
		String[] parameters = new String[]{entityId, Integer.toString(itemType.ordinal())};
		return rawQuery(queryString, parameters);
	}
	
	/**
	 * Collects the distinct entity ids that have a text note of this type. They are read as
	 * Integers so they can be merged in a Set with the results of findPicNoteEntityIds.
	 */
	private List findNoteEntityIds(ItemType itemType) {
		List entitiIds = new ArrayList();

		String queryString = "SELECT DISTINCT entity_id FROM notes WHERE type = ?";
		int companyNote = itemType.ordinal();
		String[] parameters = new String[]{String.valueOf(companyNote)};
		
		Cursor cursor = rawQuery(queryString, parameters);
		
		while (cursor.moveToNext()) {
			entitiIds.add(cursor.getInt(0));
		}
		cursor.close();
		
		return entitiIds;
	}
	
	/**
	 * Overwrites the note text and stamps modified with the current UTC timestamp. A matching row
	 * must already exist, which saveNote checks through hasNoteFor.
	 */
	private void updateNote(String note, ItemType itemType, String entityId) {
		String queryString = "UPDATE notes SET note = ? , modified = ? WHERE notes.entity_id = ? AND type = ?";
		
		String dateString = AppUtils.getUtcTimestamp();
		String[] parameters = new String[]{note, dateString, entityId, Integer.toString(itemType.ordinal())};
		executeUpdate(queryString, parameters);
	}
	
	/**
	 * Same as findNoteEntityIds, but over the picnotes table.
	 */
	private List findPicNoteEntityIds(ItemType itemType) {
		List entityIds = new ArrayList();

		final String queryString = "SELECT DISTINCT entity_id FROM picnotes WHERE type = ?";
		int companyNote = itemType.ordinal();
		String[] parameters = new String[]{String.valueOf(companyNote)};
		
		Cursor cursor = rawQuery(queryString, parameters);
		
		while (cursor.moveToNext()) {
			entityIds.add(cursor.getInt(0));
		}
		cursor.close();
		
		return entityIds;
	}
	
	private void deleteNote(ItemType itemType, String entityId) {
		String queryString = "DELETE FROM notes WHERE notes.entity_id = ? AND type = ?";
		
		String[] parameters = new String[]{entityId, Integer.toString(itemType.ordinal())};
		executeUpdate(queryString, parameters);
	}
	
	/**
	 * Adds a new note row with the current UTC timestamp. saveNote calls it only when hasNoteFor
	 * finds no note.
	 */
	private void insertNote(String note, ItemType itemType, String entityId) {
		String queryString = "INSERT INTO notes (entity_id, type, note, modified) VALUES (?,?,?,?)";
		
		String[] parameters = new String[]{entityId, Integer.toString(itemType.ordinal()), note, AppUtils.getUtcTimestamp()};
		executeUpdate(queryString, parameters);
	}
	
	/**
	 * Passing TRUE skips the is_deleted filter, so favorites flagged as deleted are loaded too.
	 * Each entity id is resolved to a company object through ContentDatabaseManager, in rank and
	 * then s_order order.
	 */
	private List findCompanyItems() {
		List result = new ArrayList();
		Cursor cursor = queryFavoritesByType(Boolean.TRUE, ItemType.COMPANY);
		
		while(cursor.moveToNext()){
			 String entityId = cursor.getString(AppUtils.getColumnIndexIgnoreCase(cursor, "entity_id"));
			 Object item = ContentDatabaseManager.INSTANCE.getCompanyByPersistentId(entityId);
			 result.add(item);
		}
		cursor.close();

		return result;
	}
	
	/**
	 * Same pattern as findCompanyItems, resolving talks by persistent id.
	 */
	private List findTalkItems() {
		List result = new ArrayList();
		Cursor cursor = queryFavoritesByType(Boolean.TRUE, ItemType.TALK);
		
		while(cursor.moveToNext()){
			String entityId = AppUtils.getStringColumn(cursor, "entity_id");
			Object item = ContentDatabaseManager.INSTANCE.getTalkByPersistentId(entityId);
			result.add(item);
		}
		cursor.close();

		return result;
	}
	
	/**
	 * Same pattern, resolving products by persistent id.
	 */
	private List findProductItems() {
		List result = new ArrayList();
		Cursor cursor = queryFavoritesByType(Boolean.TRUE, ItemType.PRODUCT);
		
		while(cursor.moveToNext()){
			String entityId = AppUtils.getStringColumn(cursor, "entity_id");
			Object item = ContentDatabaseManager.INSTANCE.getProductByPersistentId(entityId);
			result.add(item);
		}
		cursor.close();

		return result;
	}
	/**
	 * Same pattern, resolving brands by id.
	 */
	private List findBrandItems() {
		List result = new ArrayList();
		Cursor cursor = queryFavoritesByType(Boolean.TRUE, ItemType.BRAND);
		
		while(cursor.moveToNext()){
			String entityId = AppUtils.getStringColumn(cursor, "entity_id");
			Object item = ContentDatabaseManager.INSTANCE.getBrandById(entityId);
			result.add(item);
		}
		cursor.close();

		return result;
	}
	/**
	 * Same pattern, resolving press infos by id.
	 */
	private List findInfoItems() {
		List result = new ArrayList();
		Cursor cursor = queryFavoritesByType(Boolean.TRUE, ItemType.INFO);
		
		while(cursor.moveToNext()){
			String entityId = AppUtils.getStringColumn(cursor, "entity_id");
			Object item = ContentDatabaseManager.INSTANCE.getPressInfoById(entityId);
			result.add(item);
		}
		cursor.close();

		return result;
	}
	
	/**
	 * Concatenates the five kinds in a fixed order: companies, talks, products, brands, then
	 * infos. Each kind keeps its rank-then-s_order order. Bookmarks never appear, because
	 * queryFavoritesByType only takes entity ids above -1.
	 */
	public List getAllFavoriteItems() {
		List result = new ArrayList();
		result.addAll(findCompanyItems());
		result.addAll(findTalkItems());
		result.addAll(findProductItems());
		result.addAll(findBrandItems());
		result.addAll(findInfoItems());
		return result;
	}
	
	public int getFavoriteStatus(int entityId, ItemType itemType) {

		// The ids are written into the SQL text instead of being bound.
		final String queryString = "SELECT status FROM favorites WHERE entity_id = " + entityId + " AND type = " + itemType.ordinal();
		
		// Stays 0 when no favorite row matches.
		int status = 0;
		Cursor cursor = queryRaw(queryString);
		
		if(cursor.moveToFirst()) {
			status = cursor.getInt(0);
			cursor.close();
		} else {
			cursor.close();
		}
		
		return status;
	}
	/**
	 * Counts favorites of the type whose status is positive. For example, rows with statuses 0, 1
	 * and 2 give a count of 2.
	 */
	public long countActiveFavorites(ItemType itemType) {
		String queryString = "SELECT count(entity_id) FROM favorites WHERE entity_id NOT NULL AND type = " + itemType.ordinal() + " AND status > 0";
		
		return queryRawLong(queryString);
	}
	
	/**
	 * Counts favorites of the type whose status equals the given value exactly.
	 */
	public long countFavoritesWithStatus(int status, ItemType itemType) {
		String queryString = "SELECT count(entity_id) FROM favorites WHERE entity_id NOT NULL AND status = " + status + " AND type = " + itemType.ordinal();
		
		return queryRawLong(queryString);
	}
	
	/**
	 * Finds events whose title starts with the given text, that begin on the current date, and
	 * whose end lies far enough ahead of now.
	 */
	public Cursor queryEventsByTitle(String title) {
		Calendar calendar = Calendar.getInstance();
		int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
		int dst = calendar.get(Calendar.DST_OFFSET);
		// Converts the local offset from UTC (zone plus daylight saving, in milliseconds) into a
		// fraction of a day, the unit julianday works in. For example, 3,600,000 + 3,600,000 ms
		// gives 7,200,000 / 1000 / 60 / 60 / 24 ≈ 0.0833 days.
		float timeOffset = (zoneOffset + dst) / 1000f / 60f / 60f / 24f;
		
		AppLogger.logInfo("calendar offset " + timeOffset);
		// SQLite's 'now' is UTC, so a row matches only when end minus now is larger than the local
		// offset computed above.
		String queryString = "SELECT * FROM events WHERE title LIKE ? AND date(begin) = date('now') AND " +
				"(julianday(end) - julianday('now')) > "+ timeOffset  ;
		// The appended % makes this a prefix match. Any LIKE wildcards inside title itself still
		// take effect.
		return rawQuery(queryString, title + "%");
	}
	
	public Cursor queryFavoritesByType(boolean includeDeleted, ItemType itemType) {
		// entity_id > -1 leaves out bookmarks, which addBookmark stores with entity_id -1.
		String queryString = "SELECT entity_id FROM favorites  WHERE entity_id > -1 AND type = " + itemType.ordinal();
		// When includeDeleted is false, rows whose is_deleted is set are dropped.
		if(!includeDeleted) {
			queryString += " AND is_deleted = 0 ";
		}
		// Ranked rows come first by rank, and ties fall back to s_order.
		queryString += " ORDER BY rank asc, s_order";

		return queryRaw(queryString);
	}
	
	/**
	 * Returns an empty string when there are no non-deleted company favorites, so callers must
	 * check for it before running the SQL. Otherwise the SQL joins firmen with privatedb.favorites
	 * and has to run on a connection where this database is attached under the schema name
	 * privatedb.
	 */
	public String buildCompanyFavoritesQuery(final boolean showRanks) {
		final Cursor cursor = queryFavoritesByType(false, ItemType.COMPANY);
		
		final String companyType = String.valueOf(ItemType.COMPANY.ordinal());
		String query = "";
		
		// The cursor only tests whether any row exists, and it is closed on both branches.
		if(cursor!= null && cursor.getCount() > 0) {
			StringBuilder result = new StringBuilder()
					.append("SELECT firmen.PERSISTENTE_ID AS _id, firmen.PERSISTENTE_ID AS company_id, firmen.NAME AS title, firmen.S_ORDER AS s_order, firmen.HALLE, firmen.listenicon, firmen.STAND, ")
					.append("privatedb.favorites.rank FROM firmen, privatedb.favorites ")
					.append("WHERE firmen.PERSISTENTE_ID = privatedb.favorites.entity_id AND privatedb.favorites.type = ")
					.append(companyType).append(" AND privatedb.favorites.is_deleted = 0");
			
			// With showRanks the user's rank decides the order; otherwise the company sort name
			// does, ignoring case.
			if(showRanks){
				result.append(" ORDER BY privatedb.favorites.rank asc");
			} else {
				result.append(" ORDER BY firmen.S_ORDER COLLATE NOCASE asc ");
			}
			
			cursor.close();
			query = result.toString();
		} else {
			if(cursor != null && ! cursor.isClosed()) {
				cursor.close();
			}
		}

		return query;
	}
	
	/**
	 * Same pattern as buildCompanyFavoritesQuery, for talks.
	 */
	public String buildTalkFavoritesQuery(final boolean showRanks) {
		final Cursor cursor = queryFavoritesByType(false, ItemType.TALK);
		
		final String talkType = String.valueOf(ItemType.TALK.ordinal());
		String query = "";
		
		if(cursor!= null && cursor.getCount() > 0) {
			StringBuilder result = new StringBuilder()
					.append("SELECT vortraege.PERSISTENTE_ID AS _id, vortraege.PERSISTENTE_ID AS event_id, vortraege.TITEL AS title, vortraege.S_ORDER AS s_order, ")
					.append("vortraege.BEGINN as beginn, vortraege.ENDE as ende, ")
					.append("privatedb.favorites.rank FROM vortraege, privatedb.favorites ")
					.append("WHERE vortraege.PERSISTENTE_ID = privatedb.favorites.entity_id AND privatedb.favorites.type = ")
					.append(talkType).append(" AND privatedb.favorites.is_deleted = 0");
			
			if(showRanks) {
				result.append(" ORDER BY privatedb.favorites.rank asc");
			} else {
				// The unranked order is by start time, through the beginn alias.
				result.append(" ORDER BY beginn asc");
			}
			
			cursor.close();
			query = result.toString();
		} else {
			if(cursor != null) {
				cursor.close();
			}
		}

		return query;
	}
	
	/**
	 * Same pattern for products; the unranked order is by their s_order.
	 */
	public String buildProductFavoritesQuery(final boolean showRanks) {
		final Cursor cursor = queryFavoritesByType(false, ItemType.PRODUCT);
		
		final String productType = String.valueOf(ItemType.PRODUCT.ordinal());
		String query = "";
		
		if(cursor!= null && cursor.getCount() > 0) {
			StringBuilder result = new StringBuilder()
					.append("SELECT produkte.PERSISTENTE_ID AS _id, produkte.PERSISTENTE_ID AS product_id, produkte.TITEL AS title, produkte.S_ORDER AS s_order, ")
					.append("privatedb.favorites.rank FROM produkte, privatedb.favorites ")
					.append("WHERE produkte.PERSISTENTE_ID = privatedb.favorites.entity_id AND privatedb.favorites.type = ")
					.append(productType).append(" AND privatedb.favorites.is_deleted = 0");
			
			if(showRanks){
				result.append(" ORDER BY privatedb.favorites.rank asc");
			} else {
				result.append(" ORDER BY s_order asc");
			}
			
			cursor.close();
			query = result.toString();
		} else {
			if(cursor != null) {
				cursor.close();
			}
		}

		return query;
	}
	
	/**
	 * Brands are joined to firmen through firma_id to add the hall and stand of the owning
	 * company.
	 */
	public String buildBrandFavoritesQuery(boolean showRanks) {
		final Cursor cursor = queryFavoritesByType(false, ItemType.BRAND);
		
		final String brandType = String.valueOf(ItemType.BRAND.ordinal());
		String query = "";
		
		if(cursor!= null && cursor.getCount() > 0) {
			StringBuilder result = new StringBuilder()
					.append("SELECT marken.id AS _id, marken.id AS brand_id, marken.NAME AS title, marken.S_ORDER AS s_order, marken.firma as firma, firmen.halle as halle, firmen.stand as stand, ")
					.append("privatedb.favorites.rank FROM marken, firmen, privatedb.favorites ")
					.append("WHERE marken.ID = privatedb.favorites.entity_id AND marken.firma_id = firmen.id AND privatedb.favorites.type = ")
					.append(brandType).append(" AND privatedb.favorites.is_deleted = 0");
			
			if(showRanks){
				result.append(" ORDER BY privatedb.favorites.rank asc");
			} else {
				result.append(" ORDER BY s_order asc");
			}
			
			cursor.close();
			query = result.toString();
		} else {
			if(cursor != null) {
				cursor.close();
			}
		}

		return query;
	}
	
	/**
	 * Infos use their title as s_order, so the unranked order is by title. firmen supplies the
	 * company name.
	 */
	public String buildInfoFavoritesQuery(boolean showRanks) {
		final Cursor cursor = queryFavoritesByType(false, ItemType.INFO);
		
		final String infoType = String.valueOf(ItemType.INFO.ordinal());
		String query = "";
		
		if(cursor!= null && cursor.getCount() > 0) {
			StringBuilder result = new StringBuilder()
					.append("SELECT presseinfos.id AS _id, presseinfos.id AS info_id, presseinfos.TITEL AS title, presseinfos.TITEL AS s_order, presseinfos.datumzeit as datumzeit, firmen.name as firma, ")
					.append("privatedb.favorites.rank FROM presseinfos, firmen, privatedb.favorites ")
					.append("WHERE presseinfos.firma_id = firmen.id AND presseinfos.ID = privatedb.favorites.entity_id AND privatedb.favorites.type = ")
					.append(infoType).append(" AND privatedb.favorites.is_deleted = 0");
			
			if(showRanks){
				result.append(" ORDER BY privatedb.favorites.rank asc");
			} else {
				result.append(" ORDER BY s_order asc");
			}
			
			cursor.close();
			query = result.toString();
		} else {
			if(cursor != null) {
				cursor.close();
			}
		}

		return query;
	}
	
	public Cursor queryBookmarks(final boolean showAll) {
		// Bookmarks are rows with a non-empty url, and their title is kept in s_order as
		// addBookmark writes it. With showAll false, only rows with a positive status are listed.
		String queryString = "SELECT _id, s_order as title, url FROM favorites WHERE url NOT NULL AND url NOT LIKE '' " +
				(showAll ? "" : " AND status > 0 ")
				+ " ORDER BY favorites.s_order";
		
		Cursor result = queryRaw(queryString);
		
		// Returns null when there are no rows. Otherwise the cursor already sits on its first row,
		// so callers must read that row before calling moveToNext.
		return result.moveToFirst() && result.getCount() > 0 ? result : null;
	}
	
	/**
	 * The entity id comes from getSubtitle(), as in every Flaggable-based method here. Returns one
	 * file path per picnotes row, or an empty array when there are none.
	 */
	public String[] getPicNotePaths(Flaggable itemWithNotes) {
		String queryString = "SELECT * FROM picnotes WHERE entity_id = ? AND type = ?";
		
		String[] parameters = new String[]{itemWithNotes.getSubtitle(), Integer.toString(itemWithNotes.getType().ordinal())};
		Cursor cursor = rawQuery(queryString, parameters);
		
		String[] picNotePaths = new String[0];
		
		// first item
		if(cursor.moveToFirst()) {
			// The array is sized from the row count, so each row fills exactly one slot.
			final int count = cursor.getCount();
			picNotePaths = new String[count];
			int next = 0;
			
			do {
				picNotePaths[next++] = AppUtils.getStringColumn(cursor, "file");
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return picNotePaths;
	}
	
	/**
	 * The ids go into a HashSet, so the ORDER BY is not kept in the result. No is_deleted filter
	 * is applied.
	 */
	public Set findFavoriteIds(ItemType itemType) {
		String queryString = "SELECT entity_id FROM favorites WHERE type = " + itemType.ordinal() + " ORDER BY favorites.s_order";
		Set result = new HashSet();
		
		Cursor cursor = queryRaw(queryString);
		while (cursor.moveToNext()) {
			result.add(cursor.getInt(0));
		}
		cursor.close();
		
		return result;
	}
	
	/**
	 * Union of the ids that have a text note or a picture note. The Set keeps a single entry for
	 * an id that has both.
	 */
	public Set findCompanyNoteIds() {
		Set result = new HashSet();
		result.addAll(findNoteEntityIds(ItemType.COMPANY));
		result.addAll(findPicNoteEntityIds(ItemType.COMPANY));
		return result;
	}
	
	/**
	 * Same union, for talks.
	 */
	public Set findTalkNoteIds() {
		Set result = new HashSet();
		result.addAll(findNoteEntityIds(ItemType.TALK));
		result.addAll(findPicNoteEntityIds(ItemType.TALK));
		return result;
	}
	
	/**
	 * Same union, for products.
	 */
	public Set findProductNoteIds() {
		Set result = new HashSet();
		result.addAll(findNoteEntityIds(ItemType.PRODUCT));
		result.addAll(findPicNoteEntityIds(ItemType.PRODUCT));
		return result;
	}
	
	/**
	 * Opens the database if needed, so the path of the actual database file is returned.
	 */
	public String getDatabasePath() {
		// open database if necessary
		if (database == null || !database.isOpen()) {
			if (dbHelper == null) {
				dbHelper = new DatabaseHelper(EyeGuideCFApp.getInstance().getApplicationContext());
			}
			database = dbHelper.getWritableDatabase();
		}
		
		return database.getPath();
	}
	
	/**
	 * Closes both the helper and the handle. The next access reopens them, because the handle then
	 * reports itself as not open.
	 */
	public void close() {
		if(database != null) {
			if (dbHelper == null) {
				dbHelper = new DatabaseHelper(EyeGuideCFApp.getInstance().getApplicationContext());
			}
			dbHelper.close();
			database.close();
		}
	}
	
	/**
	 * Adds one picture note row that points at filename.
	 */
	public void insertPicNote(String filename, Flaggable itemWithNotes) {
		String updateString = "INSERT INTO picnotes (entity_id, type, file) VALUES(?, ?, ?)";
		
		String[] parameters = new String[]{itemWithNotes.getSubtitle(), Integer.toString(itemWithNotes.getType().ordinal()), filename};
		executeUpdate(updateString, parameters);
	}
	
	/**
	 * Unlike most methods here, type is the raw ItemType ordinal rather than an ItemType.
	 */
	public void updateFavoriteRank(String entityId, int type, int rank) {
		String updateString = "UPDATE favorites SET rank = ? WHERE entity_id = ? AND type = ?";
		
		String[] parameters = new String[]{Integer.toString(rank), entityId, Integer.toString(type)};
		executeUpdate(updateString, parameters);
	}
	
	/**
	 * Updates the row whose _id matches the favorite. url and modified are bound; entity id,
	 * flags, status and rank are written into the SQL text, with rank taken from
	 * getServerStatus(). A null favorite is ignored.
	 */
	public void updateFavorite(Favorite favorite) {
		if(favorite != null) {
			StringBuilder result = new StringBuilder();
			
			result.append("UPDATE favorites SET ");
			result.append("entity_id = " + favorite.getEntityId() + ", ");
			result.append("url = ?, ");
			result.append("modified = ?, ");
			result.append("is_deleted = ");
			// is_deleted is stored as 1 or 0.
			if(favorite.isDeleted()) {
				result.append(1);
			} else {
				result.append(0);
			}
			result.append(", ");
			
			result.append("status = " + favorite.getStatus() + ", ");
			result.append("rank = " + favorite.getServerStatus());
			
			result.append(" WHERE _id = " + favorite.getId());
			// The bind order matches the placeholder order: url first, then modified.
			executeUpdate(result.toString(), favorite.getUrl(), String.valueOf(favorite.getModifiedDate()));
		}
	}
	
	/**
	 * A null url is stored as NULL and modified is bound as text; rank is filled from the server
	 * status, as in updateFavorite.
	 */
	public void insertFavorite(Favorite favorite) {
		if(favorite != null) {
			StringBuilder queryBuilder = new StringBuilder();

			// Values follow the column order. Only url and modified are placeholders, and they are
			// bound last, in that order.
			queryBuilder.append("INSERT INTO favorites (entity_id, type, url, modified, is_deleted, status, rank) VALUES (");
			queryBuilder.append(favorite.getEntityId()).append(", ");
			queryBuilder.append(favorite.getType().ordinal()).append(", ");
			queryBuilder.append("?").append(", ");
			queryBuilder.append("?").append(", ");
			
			if(favorite.isDeleted()) {
				queryBuilder.append(1);
			} else {
				queryBuilder.append(0);
			}
			queryBuilder.append(", ");
			queryBuilder.append(favorite.getStatus()).append(", ");

			queryBuilder.append(favorite.getServerStatus()).append(")");
			
			executeUpdate(queryBuilder.toString(), favorite.getUrl(), String.valueOf(favorite.getModifiedDate()));
		}
	}
	
	/**
	 * String.valueOf turns a null title, begin or end into the text "null" rather than SQL NULL.
	 * id is bound as given.
	 */
	public void updateEvent(String id, String title, String begin, String end) {
			final String queryString = "UPDATE events SET title = ?, begin = ?, end = ? WHERE event_id = ?";
			
			executeUpdate(queryString, String.valueOf(title), String.valueOf(begin), String.valueOf(end), id);
	}
	
	/**
	 * entity_id -1 marks the row as a bookmark, which keeps it out of queryFavoritesByType. The
	 * title goes into s_order. As in updateEvent, a null url or title is stored as the text
	 * "null".
	 */
	public void addBookmark(String url, String title) {
		
		final String queryString = "INSERT INTO favorites (entity_id, url, s_order, type) VALUES (-1, ? , ?, "
						+ ItemType.BOOKMARK.ordinal() + ")";
		
		executeUpdate(queryString, String.valueOf(url), String.valueOf(title));
	}
	
	/**
	 * Links a device calendar event to exactly one entity. The first non-empty id among talk,
	 * company and person wins; for example, an empty talkId with companyId "42" fills company_id
	 * with 42. If all three are empty, an UnsupportedOperationException is thrown.
	 */
	public void addCalendarEvent(String calendarId, String eventId, String talkId, String companyId, String personId) {
		String column = null;
		String entityId = null;
		
		if(! TextUtils.isEmpty(talkId)) {
			column = ", talk_id";
			entityId = talkId;
		} else if(! TextUtils.isEmpty(companyId)) {
			column = ", company_id";
			entityId = companyId;
		} else if(! TextUtils.isEmpty(personId)) {
			column = ", person_id";
			entityId = personId;
		} else {
			throw new UnsupportedOperationException("addCalendarEvent no entity id found");
		}
		
		// The chosen column is spliced into the column list so the third placeholder lands in it.
		final String queryString = "INSERT INTO events (calendar_id, event_id" + column
					+ ") VALUES (?, ?, ?)";
			
			executeUpdate(queryString, calendarId, eventId, entityId);
	}
	
	/**
	 * Sets the status of every favorite whose url starts with url, because a % is appended for
	 * LIKE. For example, a url of "abc" also updates a row whose url is "abcd".
	 */
	public void updateFavoriteStatusByUrl(String url, int status) {
		String wildCard = url + "%";
		final String queryString = "UPDATE favorites SET status = " + status + " WHERE favorites.url LIKE ?"; 
		
		executeUpdate(queryString, wildCard);
	}

	/**
	 * Returns the single favorite for this entity and type, or null when none exists. More than
	 * one match closes the cursor and throws SQLiteConstraintException.
	 */
	public Favorite getFavorite(final Integer entityId, final int type) {
		final String query = "SELECT * FROM favorites WHERE entity_id = " + entityId + " AND type = " + type;
		
		Cursor cursor = queryRaw(query);
		if(cursor.getCount() > 1) {
			cursor.close();
			throw new SQLiteConstraintException("Duplicate id in favorites table (ID: " + entityId + ")");
		}
		
		Favorite favorite = null;
		if(cursor.moveToFirst()) {
			favorite = Favorite.fromCursor(cursor);
		}
		cursor.close();
		
		return favorite;
	}
	
	/**
	 * The caller must close the returned cursor.
	 */
	public Cursor queryAllEvents() {
		final Cursor cursor = queryRaw("SELECT * FROM events");
		
		return cursor;
	}
	
	public void deleteEvent(String eventId) {
		String queryString = "DELETE FROM events WHERE event_id = ?";
		executeUpdate(queryString, eventId);
	}
	
	/**
	 * Reads note from the first matching row. An empty note is reported as null, the same as a
	 * missing row.
	 */
	public String getNote(ItemType itemType, String entityId) {
		String note = null;
		
		Cursor cursor = findNotesByEntity(itemType, entityId);
		if(cursor.moveToFirst()) {
			note = AppUtils.getStringColumn(cursor, "note");
		}
		cursor.close();
		
		if(note != null && note.length() == 0) {
			note = null;
		}
		return note;
	}
	
	/**
	 * Returns the note's modified timestamp, handled the same way as getNote.
	 */
	public String getModified(ItemType itemType, String entityId) {
		String modified = null;
		
		Cursor cursor = findNotesByEntity(itemType, entityId);
		if(cursor.moveToFirst()) {
			modified = AppUtils.getStringColumn(cursor, "modified");
		}
		cursor.close();
		
		if(modified != null && modified.length() == 0) {
			modified = null;
		}
		return modified;
	}
	
	/**
	 * Reads any column of the matching favorites row by name, as a string. Returns null when no
	 * row matches and throws SQLiteConstraintException when several do.
	 */
	public String getFavoriteField(String entityId, ItemType itemType, String field) {
			
			String fieldValue = null;
			final String queryString = "SELECT * FROM favorites WHERE entity_id = ? AND type = " + itemType.ordinal();
			
			Cursor cursor = rawQuery(queryString, entityId);
			if(cursor.getCount() > 1) {
				cursor.close();
				throw new SQLiteConstraintException("Duplicate id in favorites table (ID: " + entityId+ ")");
			}
			
			if(cursor.moveToFirst()) {
				fieldValue = AppUtils.getStringColumn(cursor, field);
			}
			
			cursor.close();
			return fieldValue;
	}
	
	/**
	 * Parses that favorites field as an int and falls back to 0 when the row is missing or the
	 * text is not a number. Integer.valueOf(null) also throws NumberFormatException, so a missing
	 * row lands in the catch.
	 */
	public int getNoteAsInt(String entityId, ItemType itemType, String field) {
		int value = 0;
		String note = getFavoriteField(entityId, itemType, field);
		
		try {
			value = Integer.valueOf(note);
		} catch (NumberFormatException e) {
			value = 0;
		} 
		return value;
	}
	
	public String getNoteForRef(Flaggable itemWithNotes) {
		return getNote(itemWithNotes.getType(), itemWithNotes.getSubtitle());
	}
	
	public boolean hasNote(Flaggable itemWithNotes) {
		String entityId = itemWithNotes.getSubtitle();
		return hasNoteFor(itemWithNotes.getType(), entityId);
	}
	
	/**
	 * COUNT(notes.note) ignores rows whose note is NULL, so only rows with a note value count.
	 */
	public boolean hasNoteFor(ItemType itemType, String entityId) {
		final String query = "SELECT COUNT(notes.note) FROM notes WHERE notes.entity_id = ?" 
				+ " AND type = " + itemType.ordinal();
		
		long noteCount = queryLong(query, entityId);
		
		return noteCount > 0;
	}
	
	public boolean hasPicNotesFor(Flaggable itemWithNotes) {
		return hasPicNotes(itemWithNotes.getSubtitle(), itemWithNotes.getType());
	}
	
	/**
	 * A null or empty entity id returns false without querying.
	 */
	public boolean hasPicNotes(String entityId, ItemType itemType) {
			boolean hasNote = false;
			
			if(!TextUtils.isEmpty(entityId)) {
					String queryString = "SELECT COUNT(file) FROM picnotes WHERE entity_id = ? AND type = ?";
					long picnotesCount = queryLong(queryString, entityId, Integer.toString(itemType.ordinal()));
					
					hasNote = picnotesCount > 0;
			}
			
			return hasNote;
	}
	
	public void saveNoteForRef(String note, Flaggable itemWithNotes) {
		String entityId = itemWithNotes.getSubtitle();
		ItemType itemType = itemWithNotes.getType();
		
		saveNote(note, itemType, entityId);
	}
	
	/**
	 * Removes only the row for this exact file path.
	 */
	public void deletePicNote(String filePath, Flaggable itemWithNotes) {
		String queryString = "DELETE FROM picnotes WHERE entity_id = ? AND type = ? AND file = ?";
		String[] parameters = new String[]{itemWithNotes.getSubtitle(), 
				Integer.toString(itemWithNotes.getType().ordinal()), filePath};
		
		executeUpdate(queryString, parameters);
	}
	
	// removes picnote entries whose image file no longer exists
	public synchronized void deleteMissingPicNotes(Flaggable itemWithNotes) {
		// Compiled once with entity and type bound; only the file placeholder changes per path, so
		// one statement serves every delete. It is compiled before the check so that both branches
		// can close it.
		SQLiteStatement statement = prepareStatement("DELETE FROM picnotes WHERE picnotes.entity_id = ? AND type = ? AND picnotes.file = ?",
				itemWithNotes.getSubtitle(), String.valueOf(itemWithNotes.getType().ordinal()));
		
		// These nested calls take the same monitor, which Java allows because synchronized is
		// reentrant.
		if(hasPicNotesFor(itemWithNotes)) {
			String[] picNotePaths = getPicNotePaths(itemWithNotes);
			// All the deletes run in one transaction. They commit only if setTransactionSuccessful
			// is reached; otherwise endTransaction in the finally block rolls them back.
			database.beginTransaction();
			try {
				for(String path : picNotePaths) {
					if(!new File(path).exists()) {
						statement.bindString(3, path);
						statement.execute();
					}
				}
				database.setTransactionSuccessful();
			} finally {
				statement.close();
				database.endTransaction();
			}
		} else {
			statement.close();
		}
	}
	
	/**
	 * A null or empty note deletes the stored one. Otherwise the row is updated when a note exists
	 * and inserted when not, so saving again does not add another row.
	 */
	public void saveNote(String note, ItemType itemType, String entityId) {
		if(note == null || note.length() == 0) {
			deleteNote(itemType, entityId);
		} else if(hasNoteFor(itemType, entityId)) {
				updateNote(note, itemType, entityId);
		} else {
				insertNote(note, itemType, entityId);
		} 
	}
	
	/**
	 * Removes every favorites row of this type, whether or not it is flagged as deleted.
	 */
	public void deleteFavoritesOfType(ItemType type) {
		String queryString = "DELETE FROM favorites WHERE type = " + type.ordinal();
		
		// execute update
		executeRaw(queryString);
	}
	
	/**
	 * Runs SQL whose values are already written into the text. The caller must close the cursor.
	 */
	public synchronized Cursor queryRaw(String queryString) {
			return rawQuery(queryString, (String[]) null);
	}
	
	/**
	 * Matches the url exactly, unlike the prefix match in updateFavoriteStatusByUrl. Returns 0
	 * when no row exists. A null url is looked up as the text "null".
	 */
	public int getFavoriteStatusByUrl(String url) {
		final String queryString = "SELECT status FROM favorites WHERE favorites.url = ?";
		
		Cursor cursor = rawQuery(queryString, String.valueOf(url));
		int result = 0;
		
		if(cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		
		return result;
	}
	
	/**
	 * True when at least one favorites row has exactly this url.
	 */
	public boolean isBookmarked(String link) {
		final String queryString = "SELECT count(_id) FROM favorites WHERE favorites.url = ?";
		
		long linkCount = queryLong(queryString, String.valueOf(link));
		
		return linkCount > 0;
	}
	
	/**
	 * Events missing from the device calendar are collected first and deleted after the cursor
	 * loop, so no rows are removed while the cursor is still being iterated.
	 */
	public void syncCalendarEvents(Context context) {
		Cursor cursor = queryAllEvents();
		
		final ArrayList deleteList = new ArrayList();
		
		while(cursor.moveToNext()) {
				// Each stored event is looked up in the device calendar by its event_id.
				String entityId = AppUtils.getStringColumn(cursor, "event_id");
				Details eventData = CalendarUtils.getEventDetails(context, entityId);
				
				if(eventData != null) {
					// Details carries the event: code holds the title, region the start and
					// country the end. Start and end are epoch milliseconds, parsed with
					// Long.valueOf.
					String title = eventData.getCode();
					String dtstart = eventData.getRegion();
					Date beginDate = new Date(Long.valueOf(dtstart));
					// Both times are stored as minute-precision timestamps formatted by AppUtils.
					String beginDay = AppUtils.formatMinuteTimestamp(beginDate);
					
					String dtEnd = eventData.getCountry();
					Date endDate = new Date(Long.valueOf(dtEnd));
					String endDay = AppUtils.formatMinuteTimestamp(endDate);
					
					updateEvent(entityId, title, beginDay, endDay);	
				} else {
					deleteList.add(entityId);
				}
		}
		cursor.close();
		for(Object deleteEvent : deleteList) {
					String eventId = (String) deleteEvent;
					deleteEvent(eventId);
		}
	}
	
}
