/*
 * Gives the app read access, plus a write path, to an encrypted SQLite content database through
 * one enum singleton. Every query funnels through query, then rawQuery, then ensureOpen, which
 * loads the SQLCipher native libraries and opens the connection on first use or after close().
 * Public methods build SQL text, run it, and either hand back the Cursor or map its rows into
 * model objects through their fromCursor factories. Search text is escaped with
 * DatabaseUtils.sqlEscapeString before being spliced in, but id arguments are concatenated as
 * given, so they must already be valid SQL literals. readMapElements turns rows of KARTENELEMENTE
 * into MarkerPath shapes for the floor-plan views. importScriptFile loads a line-per-statement SQL
 * script into a separately opened database file.
 */
package de.teldatix.android.eyeguidecf.database;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.data.model.Attachment;
import de.teldatix.android.eyeguidecf.data.model.Brand;
import de.teldatix.android.eyeguidecf.data.model.Company;
import de.teldatix.android.eyeguidecf.data.model.Contact;
import de.teldatix.android.eyeguidecf.data.model.ContentItem;
import de.teldatix.android.eyeguidecf.data.model.Displayable;
import de.teldatix.android.eyeguidecf.data.model.FloorPlan;
import de.teldatix.android.eyeguidecf.data.model.Hall;
import de.teldatix.android.eyeguidecf.data.model.ItemType;
import de.teldatix.android.eyeguidecf.data.model.Product;
import de.teldatix.android.eyeguidecf.data.model.Section;
import de.teldatix.android.eyeguidecf.data.model.Talk;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.views.MarkerPath;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Being an enum, the class has exactly one JVM-created instance, so the connection, helper and
 * lock below are shared process-wide. Every synchronized method locks that one instance, so they
 * run one at a time.
 */
public enum ContentDatabaseManager {

    /**
     * The only instance. Callers reach every query through ContentDatabaseManager.INSTANCE.
     */
    INSTANCE;

    /**
     * The shared encrypted connection. It is null until ensureOpen first runs and is set back to
     * null by close(); methods that touch it call ensureOpen first.
     */
    private net.sqlcipher.database.SQLiteDatabase cipherDatabase = null;

    /**
     * Created lazily by ensureOpen, after the native libraries are loaded, and discarded by
     * close() so the next ensureOpen builds a new one.
     */
    private ContentDatabaseHelper helper;
    private SQLiteDatabase plainDatabase = null;

    /**
     * Passphrase handed to getWritableDatabase both for the main content database and for script
     * imports. The key used to write a file must match the key later used to read it.
     */
    private final static String SQLCIPHER_PASSWORD = "YOUR_SQLCIPHER_PASSWORD";

    private Hashtable cache = new Hashtable();

    /**
     * SneakyThrows lets the checked IOException from FileReader escape without a throws clause.
     * Each line of the file at the path databaseName runs as one SQL statement against the
     * database the helper opens under the name filename. A statement split over two lines would
     * reach execSQL as two fragments and fail.
     */
    @SneakyThrows
    private void runScriptFile(String filename, String databaseName) {
        // loadLibs must run before any SQLCipher database is opened, and an import can happen
        // before ensureOpen has ever loaded them.
        net.sqlcipher.database.SQLiteDatabase.loadLibs(EyeGuideCFApp.getInstance()
                .getApplicationContext());
        ContentDatabaseHelper dbHelper = new ContentDatabaseHelper(EyeGuideCFApp.getInstance()
                .getApplicationContext(), filename);
        // This connection is separate from cipherDatabase and is closed in the finally block, so
        // an import never leaves the shared connection changed.
        net.sqlcipher.database.SQLiteDatabase db = dbHelper.getWritableDatabase(ContentDatabaseManager.SQLCIPHER_PASSWORD);

        try {
            // Turning the journal off stops SQLite writing a rollback journal while the bulk
            // script runs.
            db.rawQuery("PRAGMA journal_mode = OFF", null);

            // The whole script runs in one transaction, so its statements are committed together
            // rather than one by one.
            db.beginTransaction();

            FileReader fileReader = new FileReader(new File(databaseName));
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line = "";
            // readLine strips the line terminator, so each execSQL receives the bare statement
            // text. The loop ends when readLine returns null at end of file.
            while ((line = bufferedReader.readLine()) != null) {
                db.execSQL(line);
            }

            bufferedReader.close();
            fileReader.close();

            // The transaction is marked successful only after every line has run. If any execSQL
            // throws, control skips these two calls and goes through the catch and finally blocks.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            // The exception is rethrown unchanged, so the caller of importScriptFile sees the
            // original failure after the connection has been closed.
            throw e;
        } finally {
            db.close();
        }
    }

    /**
     * Lists companies whose s_order begins with a digit and that are linked to the given internal
     * theme id, optionally filtered by a substring of name, stand or hall. Used for the "#" index
     * bucket in getCompaniesByLetterAndSearch.
     */
    private Cursor getCompaniesByThemeAndSearch(String theme, String s) {
        if (!TextUtils.isEmpty(s)) {
            s = s.trim();
        }
        String s2 = "(SELECT firma_id FROM firmen_themen_rel WHERE thema_id = " + theme + ")";
        // The BETWEEN test is a text comparison on the first character: an s_order such as "3xyz"
        // passes, "Axyz" does not. Columns are aliased to _id and titel for list adapters that
        // expect those names.
        String query = "SELECT id as _id, persistente_id as company_id, persistente_id, name as titel, s_order, halle, stand, logo, listenicon FROM firmen where substr(s_order, 1,1) BETWEEN '0' AND '9' AND id IN "
                + s2;

        if (!TextUtils.isEmpty(s)) {
            // sqlEscapeString wraps the pattern in single quotes and doubles any embedded quote.
            // The % on both sides makes a substring match, so a search for "ab" becomes '%ab%'.
            String s1 = DatabaseUtils.sqlEscapeString("%" + s + "%");
            query += " AND (firmen.name LIKE " + s1 + " OR firmen.stand LIKE " + s1
                    + " OR firmen.halle LIKE " + s1 + ")";
        }
        query += " ORDER BY s_order, halle, stand";

        Cursor c = query(query);

        // An empty result is turned into null, so callers must null-check. A non-null cursor comes
        // back already positioned on its first row.
        if (!c.moveToFirst()) {
            c = null;
        }

        return c;
    }

    /**
     * Shared lookup for the two person getters. Both column and value are spliced into the SQL as
     * written, so value must be a literal the column can compare with. If either is empty, no
     * query runs and null is returned. Otherwise the first matching row becomes a Contact and the
     * cursor is closed before returning.
     */
    private Contact findPerson(String column, String value) {
        Contact result = null;

        if (!TextUtils.isEmpty(column) && !TextUtils.isEmpty(value)) {
            Cursor cPerson = query("SELECT * FROM personen WHERE " + column + " = " + value);

            if (cPerson != null && cPerson.moveToFirst()) {
                result = Contact.fromCursor(cPerson);
            }

            if (cPerson != null) {
                cPerson.close();
            }
        }

        return result;
    }

    /**
     * Lists the digit-prefixed companies, filtered only on name, in s_order order. Like
     * getCompaniesByThemeAndSearch it returns null for no rows, or a cursor already on its first
     * row.
     */
    private Cursor searchCompanies(String s) {
        if (!TextUtils.isEmpty(s)) {
            s = s.trim();
        }
        String s1 = "SELECT id as _id, persistente_id, name, s_order, halle, stand, logo, listenicon FROM firmen where substr(s_order, 1,1) BETWEEN '0' AND '9'";
        if (!TextUtils.isEmpty(s)) {
            s1 += " AND firmen.name LIKE " + DatabaseUtils.sqlEscapeString("%" + s + "%");
        }
        s1 += " ORDER BY s_order";
        Cursor c = query(s1);
        if (!c.moveToFirst())
            c = null;
        return c;
    }

    /**
     * Converts every row after the cursor's current position into a MarkerPath. The loop starts
     * with moveToNext, so callers pass a freshly opened cursor; a cursor already moved to its
     * first row would lose that row. Rows must have ID, TYPE, X, Y, W and H columns, and
     * optionally XCOORDS and YCOORDS.
     */
    private List readMapElements(Cursor cursor) {
        List result = new ArrayList();

        while (cursor.moveToNext()) {
            MarkerPath marker = new MarkerPath();
            // The marker's name holds the element id and its label holds the element type, both as
            // strings.
            marker.setName(AppUtils.getStringColumn(cursor, "ID"));
            marker.setLabel(AppUtils.getStringColumn(cursor, "TYPE"));
            // Each geometry column must contain text that Float.parseFloat accepts; otherwise the
            // whole conversion aborts with an exception.
            float x = Float.parseFloat(AppUtils.getStringColumn(cursor, "X"));
            float y = Float.parseFloat(AppUtils.getStringColumn(cursor, "Y"));
            float w = Float.parseFloat(AppUtils.getStringColumn(cursor, "W"));
            float h = Float.parseFloat(AppUtils.getStringColumn(cursor, "H"));
            // A zero size is bumped to 1 so the hit box and default outline still cover some area.
            // For example, x=10, y=20, w=0, h=0 yields a box from 10,20 to 11,21.
            if (w == 0)
                w = 1;
            if (h == 0)
                h = 1;
            // The hit box is stored as left, top, right, bottom. For example, x=5, y=8, w=3, h=2
            // gives {5, 8, 8, 10}. It is always taken from X/Y/W/H, even when a polygon outline is
            // present.
            marker.setHitPoints(new Float[]{x, y, x + w, y + h});
            String xCoords = AppUtils.getStringColumn(cursor, "XCOORDS");

            // With no polygon data, the outline is the hit rectangle, traced through its four
            // corners and back to the start.
            if (TextUtils.isEmpty(xCoords)) {
                marker.moveTo(x, y);
                marker.lineTo(x + w, y);
                marker.lineTo(x + w, y + h);
                marker.lineTo(x, y + h);
                marker.lineTo(x, y);
                marker.close();
            } else {
                // Polygon vertices arrive as two pipe-separated lists paired by index. The pipe is
                // escaped because split takes a regular expression. For example, XCOORDS "1|4|4"
                // with YCOORDS "2|2|6" traces the triangle (1,2), (4,2), (4,6). YCOORDS needs at
                // least as many entries as XCOORDS.
                String[] xc = xCoords.split("\\|");
                String[] yc = AppUtils.getStringColumn(cursor, "YCOORDS").split("\\|");
                marker.moveTo(Float.parseFloat(xc[0]), Float.parseFloat(yc[0]));

                for (int i = 1; i < xc.length; i++)
                    marker.lineTo(Float.parseFloat(xc[i]), Float.parseFloat(yc[i]));

                // close() joins the last vertex back to the first, so the lists need not repeat
                // the starting point.
                marker.close();
            }

            result.add(marker);
        }

        return result;
    }

    /**
     * Maps each id in guids to a model object according to the section name in classType.
     * Exhibitors, Events and Products are looked up by persistent id; Brands and Pressinfos by the
     * plain id column. Ids that resolve to null are dropped, and a null list or an unmatched
     * section name yields an empty list. Each element is cast to String, so a list holding other
     * types throws ClassCastException.
     */
    private List resolveEntries(String classType, List guids) {
        List resultList = new ArrayList();
        if (guids != null) {
            for (Object o : guids) {
                String guid = (String) o;
                if ("Exhibitors".equals(classType)) {
                    Company c = getCompanyByPersistentId(guid);
                    if (c != null)
                        resultList.add(c);
                }

                if ("Events".equals(classType)) {
                    Talk t = getTalkByPersistentId(guid);
                    if (t != null)
                        resultList.add(t);
                }

                if ("Products".equals(classType)) {
                    Product p = getProductByPersistentId(guid);
                    if (p != null)
                        resultList.add(p);
                }

                if ("Brands".equals(classType)) {
                    Brand c = getBrandById(guid);
                    if (c != null)
                        resultList.add(c);
                }

                if ("Pressinfos".equals(classType)) {
                    ContentItem item = getPressInfoById(guid);
                    if (item != null)
                        resultList.add(item);
                }
            }
        }
        return resultList;
    }

    /**
     * Returns null for empty SQL; otherwise it opens the connection if needed and compiles on it.
     * Being synchronized, it cannot interleave with close() reopening or clearing cipherDatabase.
     */
    private synchronized SQLiteStatement compileStatement(String sql) {
        SQLiteStatement result = null;

        if (!TextUtils.isEmpty(sql)) {
            ensureOpen();

            result = cipherDatabase.compileStatement(sql);
        }

        return result;
    }

    /**
     * Reopens whenever there is no connection or the existing one has been closed. The helper is
     * built only once per open/close cycle, after loadLibs, because the helper's SQLCipher calls
     * need the native libraries loaded.
     */
    private synchronized void ensureOpen() {
        if (cipherDatabase == null || !cipherDatabase.isOpen()) {
            if (helper == null) {
                net.sqlcipher.database.SQLiteDatabase.loadLibs(EyeGuideCFApp.getInstance().getApplicationContext());
                helper = new ContentDatabaseHelper(EyeGuideCFApp.getInstance().getApplicationContext());
            }
            cipherDatabase = helper.getWritableDatabase(ContentDatabaseManager.SQLCIPHER_PASSWORD);
        }
    }

    /**
     * Matches on the internal id column, unlike getProductByPersistentId, and builds the Product
     * from whatever row moveToFirst positions on before closing the cursor.
     */
    public Product getProductById(String id) {
        Cursor cursor = query("select * from produkte where id = " + id);
        cursor.moveToFirst();
        Product p = Product.fromCursor(cursor);
        cursor.close();
        return p;
    }

    /**
     * Returns the id of the stand whose hall starts with hall and whose name equals standName
     * exactly. The join through staende_kartenelemente_rel keeps only stands that have an element
     * on a map. The value comes from the first column of the first row via queryString.
     */
    public String findStandId(String hall, String standName) {
        return queryString("SELECT staende.id FROM staende, staende_kartenelemente_rel WHERE staende.halle LIKE "
                + DatabaseUtils.sqlEscapeString(hall + "%")
                + " AND staende.name = "
                + DatabaseUtils.sqlEscapeString(standName)
                + " AND staende.id = staende_kartenelemente_rel.stand_id");
    }

    /**
     * Compiles the SQL, reads the first column of the first row as a long, and closes the
     * statement. It is used here for count(*) queries, which always produce exactly one row.
     */
    public synchronized long queryLong(String query) {
        SQLiteStatement statement = compileStatement(query);

        long result = statement.simpleQueryForLong();

        statement.close();

        return result;
    }

    /**
     * Both id and type are spliced without quotes, so they are compared as numbers. The fresh
     * cursor goes straight to readMapElements so no row is skipped.
     */
    public List getElementsByMapAndType(String id, String type) {
        List mapElements = new ArrayList();

        String query = "select * from KARTENELEMENTE where KARTEN_ID = " + id + " AND TYPE = " + type;
        Cursor c = query(query);
        mapElements.addAll(readMapElements(c));

        c.close();
        return mapElements;
    }

    /**
     * Returns the Sections linked to an internal company id, dropping themes with empty or NULL
     * titles and themes whose flags have bit 16 set. In SQLite & binds tighter than !=, so flags
     * 18 gives 18 & 16 = 16 and is excluded, while flags 2 is kept. Null Sections from fromCursor
     * are skipped.
     */
    public List getThemesByCompany(String company) {
        ArrayList item = new ArrayList();
        String thema_subquery = "(select THEMA_ID from FIRMEN_THEMEN_REL where FIRMA_ID = " + company + ")";
        String query = "Select * from Themen where THEMEN.ID IN " + thema_subquery
                + "  AND THEMEN.TITEL NOT LIKE '' AND THEMEN.TITEL NOT NULL AND (themen.flags & 16 != 16) ORDER BY THEMEN.S_ORDER";
        Cursor themes = query(query);
        if (themes != null) {
            while (themes.moveToNext()) {
                Section tmp = Section.fromCursor(themes);
                if (tmp != null)
                    item.add(tmp);
            }
        }
        themes.close();
        return item;
    }

    /**
     * Finds the map elements to highlight for a theme given by persistent id. The chain is: theme,
     * then its companies, talks and products, then the stands they are linked to, then the map
     * elements of those stands. The result depends on whether floorPlanId is a top-level map or a
     * sub-map.
     */
    public List getMapElementsForTheme(String floorPlanId, String themeId) {
        List elements = new ArrayList();

        // subquery ids
        String themeSq = "(SELECT id FROM themen WHERE persistente_id = " + themeId + ")";
        // The three entity subqueries all resolve themeSq to the internal theme id, because the
        // relation tables store internal ids, not persistent ones.
        String companySq = "SELECT id FROM firmen WHERE firmen.id IN (SELECT firma_id FROM firmen_themen_rel WHERE thema_id = "
                + themeSq + ")";
        String talkSq = "SELECT id FROM vortraege WHERE vortraege.id IN (SELECT vortrag_id FROM vortraege_themen_rel WHERE thema_id = "
                + themeSq + ")";
        String productSq = "SELECT id FROM produkte WHERE produkte.id IN (SELECT produkt_id FROM produkte_themen_rel WHERE thema_id = "
                + themeSq + ")";

        // subquery stands
        String sqStandCompanies = "SELECT stand_id FROM firmen_staende_rel WHERE firma_id IN (" + companySq + ")";
        String sqStandTalks = "SELECT stand_id FROM vortraege_staende_rel WHERE vortrag_id IN (" + talkSq + ")";
        String sqStandProducts = "SELECT stand_id FROM produkte_staende_rel WHERE produkt_id IN (" + productSq + ")";

        // subquery elements
        String sqElementsCompanies = "SELECT kartenelement_id FROM staende_kartenelemente_rel WHERE stand_id IN ("
                + sqStandCompanies + ")";
        String sqElementTalks = "SELECT kartenelement_id FROM staende_kartenelemente_rel WHERE stand_id IN (" + sqStandTalks + ")";
        String sqElementsProducts = "SELECT kartenelement_id FROM staende_kartenelemente_rel WHERE stand_id IN (" + sqStandProducts + ")";

        String mapElementsQuery;

        Cursor c;
        // A parent element id of "-1" marks a map that hangs under no element, which is treated
        // here as the top-level map.
        if (getParentElementId(floorPlanId).equals("-1")) {

            // sub sub query
            String sqMapIds = "SELECT karten_id FROM kartenelemente WHERE id IN (" + sqElementsCompanies + ") OR id IN ("
                    + sqElementTalks + ") OR id IN (" + sqElementsProducts + ")";

            // On the top-level map the matching elements themselves live on sub-maps. The query
            // therefore collects the maps that contain them and returns each map's
            // parent_element_id, the element on the upper map that opens that sub-map. This branch
            // does not filter by floorPlanId.
            String sqMapElementP = "SELECT parent_element_id FROM karten WHERE id IN (" + sqMapIds + ")";

            mapElementsQuery = "SELECT * FROM kartenelemente WHERE id IN (" + sqMapElementP + ")";

            c = query(mapElementsQuery);

        } else {
            // On a sub-map, the matching elements are returned directly, restricted to those on
            // the map with id floorPlanId.
            mapElementsQuery = "SELECT * FROM kartenelemente WHERE (id IN (" + sqElementsCompanies + ") OR id IN ("
                    + sqElementTalks + ") OR id IN (" + sqElementsProducts + ")) AND karten_id = " + floorPlanId;

            c = query(mapElementsQuery);
        }

        // Geometry is built by readMapElements, and the cursor is closed once its rows have been
        // copied into the list.
        if (c != null) {
            elements.addAll(readMapElements(c));

            c.close();
        }

        return elements;
    }

    /**
     * Counts what getMapElementsForTheme would draw, using the same subquery chain and the same
     * top-level/sub-map split but with count(*). Both methods must be changed together, or the
     * count will disagree with the highlighted elements.
     */
    public int countMapElementsForTheme(String floorPlanId, String themeId) {
        int count = 0;

        // subquery ids
        String themeSq = "(SELECT id FROM themen WHERE persistente_id = " + themeId + ")";
        String companySq = "SELECT id FROM firmen WHERE firmen.id IN (SELECT firma_id FROM firmen_themen_rel WHERE thema_id = "
                + themeSq + ")";
        String talkSq = "SELECT id FROM vortraege WHERE vortraege.id IN (SELECT vortrag_id FROM vortraege_themen_rel WHERE thema_id = "
                + themeSq + ")";
        String productSq = "SELECT id FROM produkte WHERE produkte.id IN (SELECT produkt_id FROM produkte_themen_rel WHERE thema_id = "
                + themeSq + ")";

        // subquery stands
        String sqStandCompanies = "SELECT stand_id FROM firmen_staende_rel WHERE firma_id IN (" + companySq + ")";
        String sqStandTalks = "SELECT stand_id FROM vortraege_staende_rel WHERE vortrag_id IN (" + talkSq + ")";
        String sqStandProducts = "SELECT stand_id FROM produkte_staende_rel WHERE produkt_id IN (" + productSq + ")";

        // subquery elements
        String sqElementsCompanies = "SELECT kartenelement_id FROM staende_kartenelemente_rel WHERE stand_id IN ("
                + sqStandCompanies + ")";
        String sqElementTalks = "SELECT kartenelement_id FROM staende_kartenelemente_rel WHERE stand_id IN (" + sqStandTalks + ")";
        String sqElementsProducts = "SELECT kartenelement_id FROM staende_kartenelemente_rel WHERE stand_id IN (" + sqStandProducts + ")";

        String mapElementsQuery;

        Cursor c;

        if (getParentElementId(floorPlanId).equals("-1")) {

            // sub sub query
            String sqMapIds = "SELECT karten_id FROM kartenelemente WHERE id IN (" + sqElementsCompanies + ") OR id IN ("
                    + sqElementTalks + ") OR id IN (" + sqElementsProducts + ")";

            String sqMapElementP = "SELECT parent_element_id FROM karten WHERE id IN (" + sqMapIds + ")";

            mapElementsQuery = "SELECT count(*) FROM kartenelemente WHERE id IN (" + sqMapElementP + ")";

            c = query(mapElementsQuery);

        } else {
            mapElementsQuery = "SELECT count(*) FROM kartenelemente WHERE (id IN (" + sqElementsCompanies + ") OR id IN ("
                    + sqElementTalks + ") OR id IN (" + sqElementsProducts + ")) AND karten_id = " + floorPlanId;

            c = query(mapElementsQuery);
        }

        // count(*) always yields one row, so moveToFirst succeeds and column 0 holds the total.
        c.moveToFirst();
        count = c.getInt(0);

        if (c != null) {
            c.close();
        }

        return count;
    }

    /**
     * Returns the theme with this persistent id only if it is flagged as having companies, talks
     * or products. A theme with all three flags unset yields null even though its row exists.
     */
    public Section getThemeByPersistentId(String id) {
        Section item = null;
        Cursor themes = query("Select * from THEMEN where THEMEN.PERSISTENTE_ID = " + id
                + " AND (THEMEN.HAT_FIRMEN = 1 OR HAT_VORTRAEGE = 1 OR HAT_PRODUKTE = 1)");
        if (themes.moveToFirst()) {
            item = Section.fromCursor(themes);
            themes.close();
        } else {
            themes.close();
        }
        return item;
    }

    /**
     * Returns the elements of the given type on the same map as the stand's element. Here guid is
     * the stand id. The scalar subquery with = uses the first element if the stand is linked to
     * several.
     */
    public Cursor getStandElements(String guid, String type) {
        String sub = "SELECT kartenelement_id FROM staende_kartenelemente_rel WHERE stand_id = " + guid;
        String karte_id_query = "SELECT karten_id FROM kartenelemente WHERE id = (" + sub + ")";

        // types 17 and 18 also include the elements of type 19
        String type_q = "";
        // Each fragment carries the closing parenthesis for the "(type = " opened below. For
        // example, "18" produces "(type = 18 OR type = 19)". Any other type leaves the fragment
        // empty, and the method returns null without running a query.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("17")) {
                type_q = "17 OR type = 19)";
            } else if (type.equals("18")) {
                type_q = "18 OR type = 19)";
            } else if (type.equals("19")) {
                type_q = "19)";
            } else if (type.equals("20")) {
                type_q = "20)";
            }
        }

        String query = "SELECT * FROM kartenelemente WHERE karten_id = (" + karte_id_query + ") AND (type = " + type_q;

        if (!TextUtils.isEmpty(type_q) && !TextUtils.isEmpty(guid)) {
            return query(query);
        } else {
            return null;
        }

    }

    /**
     * Returns null when no product has this persistent id. The cursor is closed on both paths.
     */
    public Product getProductByPersistentId(String id) {
        Cursor product = query("select * from PRODUKTE where PERSISTENTE_ID = " + id);
        Product item = null;
        if (product.moveToFirst()) {
            item = Product.fromCursor(product);
            product.close();
        }
        else {
            product.close();
        }
        return item;
    }

    /**
     * persistente_id is aliased as _id so list adapters key rows by the persistent id. firmenId is
     * matched against the internal firma_id column.
     */
    public Cursor getProductsByCompany(String firmenId) {
        return query("select persistente_id as _id ,* from Produkte where firma_id = " + firmenId + " order by s_order");
    }

    /**
     * The pattern has a trailing % only, so this is a prefix match: "ab" finds "abc" but not
     * "cab". title must not be null because trim() is called on it.
     */
    public Cursor searchProductsByTitle(String title) {
        return query("SELECT persistente_id as _id, titel, s_order, persistente_id FROM produkte WHERE titel LIKE "
                + DatabaseUtils.sqlEscapeString(title.trim() + "%") + " ORDER BY s_order");
    }

    /**
     * Looks up a talk by internal id and returns null when none exists. The cursor is closed
     * before returning.
     */
    public Talk getTalkById(String id) {
        Log.d("getTalkById", "" + id);
        Cursor cTalk = query("select * from Vortraege where id = " + id);
        Talk result = null;

        if (cTalk.moveToFirst()) {
            result = Talk.fromCursor(cTalk);
        }

        cTalk.close();

        return result;
    }

    /**
     * Returns null for empty SQL; otherwise the first column of the first result row as text.
     */
    public String queryString(String query) {
        String result = null;

        if (!TextUtils.isEmpty(query)) {

            SQLiteStatement statement = compileStatement(query);

            result = statement.simpleQueryForString();
        }

        return result;
    }

    /**
     * Lists the child maps whose parent element is the given id. Maps with a larger
     * LAGEPLANVERWEIS value come first.
     */
    public Cursor getMapsByParent(String id) {
        return query("select * from KARTEN where PARENT_ELEMENT_ID = " + id + " ORDER BY LAGEPLANVERWEIS DESC");
    }

    /**
     * Lists stands that have at least one map element and whose hall starts with hall. The id is
     * aliased as _id for adapters.
     */
    public Cursor getStandsByHall(String hall) {
        return query("SELECT name, id as _id FROM staende where id IN (SELECT stand_id from staende_kartenelemente_rel) AND HALLE like "
                + DatabaseUtils.sqlEscapeString(hall + "%") + " order by name");
    }

    /**
     * A product is returned only when exactly one row matches the scan id; zero or several matches
     * give null.
     */
    public Product getProductByScanId(String scanId) {
        Product product = null;
        Cursor c = query("select * from produkte where scan_id = " + scanId);
        if (c != null && 1 == c.getCount()) {
            c.moveToFirst();
            product = Product.fromCursor(c);
            c.close();
        }
        return product;
    }

    /**
     * Joins two databases by hand. It reads the favourite product ids from DatabaseManager and
     * builds a literal IN list, closing the parenthesis at the last row; for example ids 12 and 40
     * give "(12,40)". With no favourites the builder holds only "(", which has length 1, so null
     * is returned. The entity ids are compared with PERSISTENTE_ID.
     */
    public Cursor getProductsInCatalog(String root) {
        Cursor cUserProductsCatalogItems = DatabaseManager.INSTANCE.queryFavoritesByType(false,
                ItemType.PRODUCT);
        StringBuilder productIdsList = new StringBuilder("(");
        while (cUserProductsCatalogItems.moveToNext()) {
            productIdsList.append(AppUtils.getStringColumn(cUserProductsCatalogItems,
                    "entity_id"));
            if (cUserProductsCatalogItems.isLast()) {
                productIdsList.append(")");
            } else {
                productIdsList.append(",");
            }
        }
        cUserProductsCatalogItems.close();

        if (productIdsList.length() < 2) {
            return null;
        }

        return query("SELECT PERSISTENTE_ID AS _id ,* FROM PRODUKTE WHERE PRODUKTE.PERSISTENTE_ID IN "
                + productIdsList.toString());
    }

    /**
     * Returns the geometry of every map element linked to the stand, across all maps.
     */
    public List getMapElementsForStand(String standId) {
        List resultList = new ArrayList();
        Cursor c = query("SELECT * FROM Kartenelemente WHERE Kartenelemente.ID IN (SELECT KARTENELEMENT_ID FROM STAENDE_KARTENELEMENTE_REL WHERE STAND_ID = "
                + standId + ")");

        resultList = readMapElements(c);

        c.close();

        return resultList;
    }

    /**
     * Returns every element on one map as MarkerPaths, in the order the table returns them.
     */
    public List getMapElementsByMap(String mapId) {
        List mapElements = new ArrayList();

        Cursor c = query("select * from KARTENELEMENTE where KARTEN_ID = " + mapId);

        mapElements.addAll(readMapElements(c));

        c.close();

        return mapElements;
    }

    /**
     * Returns a list because readMapElements does. It holds at most the rows sharing this element
     * id.
     */
    public List getMapElementsById(String id) {
        List mapElements = new ArrayList();

        Cursor c = query("select * from KARTENELEMENTE where ID = " + id);

        mapElements.addAll(readMapElements(c));

        c.close();

        return mapElements;
    }

    /**
     * Looks the person up by the internal ID column; getPersonByPersistentId below uses
     * PERSISTENTE_ID.
     */
    public Contact getPersonById(String id) {
        return findPerson("ID", id);
    }

    public Contact getPersonByPersistentId(String persistentId) {
        return findPerson("PERSISTENTE_ID", persistentId);
    }

    /**
     * Builds the speaker list of a talk given by internal id. Rows are ordered by the role's
     * s_order, then the relation's own s_order, so people are grouped by role. Each row re-reads
     * the full person with getPersonById. Role c marks the contact hidden and role r marks it
     * flagged. The singular and plural role captions go into notes and extra. An empty id returns
     * null rather than an empty list.
     */
    public List getTalkSpeakers(String id) {
        List mSpeakerList = null;
        if (!TextUtils.isEmpty(id)) {
            Contact result = null;
            mSpeakerList = new ArrayList();
            Cursor cTalkPersonRelations = query("SELECT vp.*, personen.anzeigename, rollen.s_order, anzeigetext_sg, anzeigetext_pl " +
                    "FROM vortraege_personen_rel vp, personen, rollen " +
                    "WHERE vp.PERSON_ID = personen.id AND vp.vortrag_id = " + id + " " +
                    "AND vp.ROLLE = rollen.rolle " +
                    "ORDER BY rollen.s_order, vp.s_order");

            if (cTalkPersonRelations != null) {
                while (cTalkPersonRelations.moveToNext()) {

                    result = getPersonById(AppUtils.getStringColumn(cTalkPersonRelations,
                            "PERSON_ID"));
                    String role = AppUtils.getStringColumn(cTalkPersonRelations,
                            "ROLLE");

                    String singular = AppUtils.getStringColumn(cTalkPersonRelations,
                            "anzeigetext_sg");
                    String plural = AppUtils.getStringColumn(cTalkPersonRelations,
                            "anzeigetext_pl");

                    if (!TextUtils.isEmpty(role)) {
                        if (role.equalsIgnoreCase("c")) {
                            result.setHidden(true);
                        } else if (role.equalsIgnoreCase("r")) {
                            result.setFlagged(true);
                        }
                    }

                    result.setNotes(singular);
                    result.setExtra(plural);

                    if (result != null)
                        mSpeakerList.add(result);
                }
                cTalkPersonRelations.close();
            }
        }
        return mSpeakerList;
    }

    /**
     * Returns the map that opens from the given element, that is the map whose parent_element_id
     * is elementId.
     */
    public FloorPlan getMapByElementId(String elementId) {

        Cursor c = query("Select * from Karten where karten.parent_element_id = " + elementId);
        c.moveToFirst();

        FloorPlan result = null;

        result = FloorPlan.fromCursor(c);

        c.close();

        return result;

    }

    /**
     * Returns the map holding the stand's element, reached from the stand through its relation
     * rows to the elements and then to their map.
     */
    public FloorPlan getMapByStandId(String standId) {

        Cursor c = query(
                "select * from karten where id in (select karten_id from kartenelemente " +
                        "where kartenelemente.id in (select kartenelement_id from staende_kartenelemente_rel where stand_id = "
                        + standId + " ))");
        c.moveToFirst();

        FloorPlan result = null;

        result = FloorPlan.fromCursor(c);

        c.close();

        return result;

    }

    /**
     * Matches the name uppercased, and = against sqlite_master is case-sensitive, so only tables
     * whose stored name is uppercase are found. Query errors are logged and reported as false.
     */
    public boolean tableExists(String table) {
        boolean result = false;
        Cursor c = null;
        try {
            c = query("SELECT name FROM sqlite_master WHERE type ='table' AND name = " + DatabaseUtils.sqlEscapeString(table.toUpperCase()));
            if (c.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Returns the map element row linked to the stand, or null for an empty guid. The query text
     * is built before the check but only run when guid is present.
     */
    public Cursor getStandElementCursor(String guid) {
        String sub = "SELECT kartenelement_id FROM staende_kartenelemente_rel WHERE stand_id = " + guid;
        String query = "SELECT * FROM kartenelemente WHERE id = (" + sub + ")";

        if (!TextUtils.isEmpty(guid)) {
            return query(query);
        } else {
            return null;
        }
    }

    /**
     * constraint is inserted verbatim into three LIKE clauses, so the caller must pass a complete
     * quoted pattern such as '%ab%'. Returns null for an empty constraint or no match; otherwise
     * the cursor is on its first row, with persistente_id as _id and anzeigename as titel.
     */
    public Cursor searchPersons(String constraint) {
        Cursor result = null;
        if (!TextUtils.isEmpty(constraint)) {
            Cursor c = query("SELECT *, persistente_id as _id, id as person, anzeigename as titel FROM personen WHERE " +
                    "anzeigename LIKE "
                    + constraint + " OR firma LIKE " + constraint + " OR info LIKE "
                    + constraint);

            if (c.moveToFirst()) {
                result = c;
            }
        }
        return result;
    }

    /**
     * Returns null for an empty id or when no press info has that id.
     */
    public ContentItem getPressInfoById(String id) {
        ContentItem result = null;
        if (!TextUtils.isEmpty(id)) {
            Cursor cursorPressinfo = query("SELECT * FROM PRESSEINFOS WHERE id = " + id);
            if (cursorPressinfo.moveToFirst()) {
                result = ContentItem.fromCursor(cursorPressinfo);
                cursorPressinfo.close();
            }
        }

        return result;
    }

    /**
     * Groups stands by hall, so each hall that has stands placed on a map appears once. The _id of
     * each row is the id of one stand in that hall.
     */
    public Cursor getHalls() {
        return query("select ID as _id, HALLE from STAENDE where id IN (select STAND_ID from STAENDE_KARTENELEMENTE_REL) group by HALLE");
    }

    /**
     * Lists child themes of an internal parent id, keeping only those flagged for the entity kind
     * passed in classType. search must be non-null; blank text applies no title filter. Rows are
     * ordered by S_ORDER, and the persistent id is exposed as THEME_ID.
     */
    public Cursor getSubThemes(String parentId, String search, Class classType) {
        String trimmed = search.trim();
        String query = "SELECT id as _id , TITEL,PERSISTENTE_ID AS THEME_ID, S_ORDER FROM themen WHERE parent_id = "
                + parentId + " AND ";

        if (classType.equals(Company.class)) {
            query += "hat_firmen = 1";
        } else if (classType.equals(Talk.class)) {
            query += "hat_vortraege = 1";
        } else if (classType.equals(Product.class)) {
            query += "hat_produkte = 1";
        }

        if (!TextUtils.isEmpty(trimmed)) {
            String trimmed1 = DatabaseUtils.sqlEscapeString("%" + trimmed + "%");
            query += " AND TITEL like " + trimmed1;
        }

        query += " ORDER BY S_ORDER";

        return query(query);

    }

    /**
     * Returns distinct companies of a theme, given by persistent id, whose stand lies in a hall
     * starting with hall. Halls sort numerically first through the int cast, so "10" follows "9".
     * SO_HALLE then breaks ties: SQLite casts "4a" and "4b" both to 4, and the text decides
     * between them.
     */
    public Cursor getCompaniesByHallAndTheme(String hall, String theme, String search) {
        if (!TextUtils.isEmpty(search)) {
            search = search.trim();
        }
        String theme_stm = "(Select themen.id from themen where themen.persistente_id = " + theme
                + ")";
        String firm_stm = "(select firmen_themen_rel.firma_id from firmen_themen_rel where firmen_themen_rel.thema_id IN "
                + theme_stm + ")";

        String search_stm = "";
        if (!TextUtils.isEmpty(search)) {
            String searchStr = DatabaseUtils.sqlEscapeString("%" + search + "%");

            // The fragment ends in "AND " because it is placed in front of the theme condition in
            // the WHERE clause.
            search_stm += "(firmen.name like " + searchStr + " OR firmen.halle like " + searchStr
                    + " OR firmen.stand like " + searchStr + ") AND ";
        }

        Cursor c = query("select distinct firmen.id as _id, staende.name as stand, staende.halle as halle, "
                + "firmen.logo, firmen.listenicon, firmen.persistente_id as COMPANY_ID, firmen.name as TITEL, "
                + "staende.halle AS SO_HALLE, cast (staende.halle as int) AS HALLE_REAL "
                + "from firmen, firmen_staende_rel, staende where "
                + search_stm
                + " firmen.id IN "
                + firm_stm
                + " AND firmen.id = firmen_staende_rel.firma_id AND firmen_staende_rel.stand_id = staende.id AND staende.halle LIKE "
                + DatabaseUtils.sqlEscapeString(hall + "%") + " order by HALLE_REAL, SO_HALLE, firmen.s_order, firmen.stand");
        return c;
    }

    /**
     * Lists talks that begin on the date of day and meet one of two conditions. Either they run
     * longer than maxBeforeDiff days and end more than maxAfterDiff days after day, or they begin
     * later than day as a timestamp. julianday differences are in days, so 0.5 means twelve hours.
     * Both limits are spliced raw and must be numeric text. Results are ordered by start time.
     */
    public Cursor getTalksByDay(String search, String day, String maxBeforeDiff,
                                String maxAfterDiff) {
        String whereStm = "";
        if (!TextUtils.isEmpty(search)) {
            search = search.trim();
        }

        String dayEscaped = DatabaseUtils.sqlEscapeString(day);

        String query = "SELECT id as _id,*, ort as location, vortraege.persistente_id as TALK_ID from vortraege "
                + "WHERE (((julianday(ende) - julianday(beginn)) > " + maxBeforeDiff
                + " AND (julianday(ende) - julianday(" + dayEscaped + ")) > " + maxAfterDiff
                + ") OR (julianday(beginn) > julianday(" + dayEscaped + ")))"
                + " AND date(beginn) = " + "date(" + dayEscaped + ")";

        if (!TextUtils.isEmpty(search)) {
            whereStm += " AND (vortraege.titel like "
                    + DatabaseUtils.sqlEscapeString("%" +  search + "%") + ")";
        }

        query += whereStm;

        query += " ORDER BY beginn asc";

        return query(query);
    }

    /**
     * Full-text style search over HTML pages. The input is cleaned of % and single quotes, runs of
     * spaces are collapsed, and it is split into terms. A page matches only if every term occurs
     * inside some word linked to it. With count set, the cursor holds a single count; otherwise it
     * holds id, title and url sorted by title.
     */
    public Cursor searchHtmlPages(String s, boolean count) {
        Cursor c = null;

        if (!TextUtils.isEmpty(s)) {
            String query;

            // strip wildcards and quotes, collapse spaces and split the string
            // to get every search term
            String[] s2 = s.trim().replaceAll("%", "").replaceAll(" +", " ").replaceAll("'", "")
                    .split(" ");

            String startWhere = "";

            // iterate through all search terms and append each word to the
            // query
            for (int i = 0; i < s2.length; i++) {

                // Each term becomes a substring match against the word list, for example "ab"
                // becomes LIKE '%ab%'.
                String tmpSearch = "(SELECT id FROM wordlist WHERE wordlist.word LIKE "
                        + DatabaseUtils.sqlEscapeString("%" + s2[i] + "%") + ")";

                // The clauses are chained as "IN (...) AND h.id IN (...)", with the first "h.id"
                // supplied by the final query. For "foo bar", the result is h.id IN pages-with-foo
                // AND h.id IN pages-with-bar.
                startWhere += " IN (SELECT htmlpage_id FROM htmlpages_wordlist_rel hw WHERE hw.wordlist_id IN "
                        + tmpSearch + ")";

                if (i < s2.length - 1) {
                    startWhere += " AND h.id";
                }

            }

            if (count) {
                query = "SELECT count(*) FROM htmlpages h WHERE h.id" + startWhere;
            } else {
                query = "SELECT h.id as _id, h.titel as titel, h.url as url FROM htmlpages h WHERE h.id"
                        + startWhere + " ORDER BY h.titel";
            }

            // Any failure while running the query yields null. On success the cursor is moved to
            // its first row.
            try {
                c = query(query);
                c.moveToFirst();
            } catch (Exception e) {
                c = null;
            }

        }

        return c;
    }

    /**
     * The one place queries reach the connection. Empty SQL returns null without opening anything.
     * args bind to ? placeholders in order, so values passed this way need no escaping.
     */
    public synchronized Cursor rawQuery(String query, String... args) {
        Cursor result = null;

        if (!TextUtils.isEmpty(query)) {
            ensureOpen();

            result = cipherDatabase.rawQuery(query, args);
        }

        return result;
    }

    /**
     * Looks a company up by internal id. More than one row for the id throws
     * SQLiteConstraintException, no row returns null, and one row returns the Company.
     */
    public Company getCompanyById(String id) {
        Company item = null;
        Cursor company = query("select * from firmen where firmen.id = " + id);
        if (company.getCount() > 1) {
            // company table contains duplicate IDs, THIS MUST NOT HAPPEN
            throw new SQLiteConstraintException(
                    "Duplicate id in companies table (ID: " + id + ")");
        }
        if (company.moveToFirst()) {
            item = Company.fromCursor(company);
        }
        company.close();
        return item;
    }

    /**
     * Finds the single external resource linked to a Company, Talk or Product; any other
     * Displayable returns null at once. The value returned by getTitle is compared with the
     * relation table's id column.
     */
    public Attachment getResourceFor(Displayable d) {
        String relationTable = "";
        String idColumn = "";
        String id = "";
        String idQuery = "SELECT ressource_id FROM ";
        if (d instanceof Company) {
            relationTable = "firmen_ressourcen_rel";
            idColumn = "firma_id";
            id = d.getTitle();
        } else if (d instanceof Talk) {
            relationTable = "vortraege_ressourcen_rel";
            idColumn = "vortrag_id";
            id = d.getTitle();
        } else if (d instanceof Product) {
            relationTable = "produkte_ressourcen_rel";
            idColumn = "produkt_id";
            id = d.getTitle();
        } else {
            return null;
        }

        String query = "SELECT * FROM externe_ressourcen WHERE " + "id = (" + idQuery + relationTable
                + " WHERE " + idColumn + " = " + id + ")";

        Cursor cResource = null;
        // The query runs only if the resource table exists, and any error from it is swallowed,
        // leaving cResource null.
        if (ContentDatabaseManager.INSTANCE.tableExists("externe_ressourcen")) {
            try {
                cResource = query(query);
            } catch (Exception e) {
            }
        }
        Attachment result = null;
        if (cResource != null && cResource.moveToFirst()) {

            // A resource is built only when exactly one row came back; zero or several rows give
            // null.
            if (cResource.getCount() == 1) {
                result = new Attachment(cResource);
            }

        }
        if (cResource != null) {
            cResource.close();
        }

        return result;
    }

    /**
     * Returns the id of the map containing the stand's element, or null. The int argument can be
     * spliced without quoting.
     */
    public String getMapIdByStandId(int standId) {
        String result = null;

        Cursor cMapByStand = query(
                "select id from karten where id in (select karten_id from kartenelemente where kartenelemente.id in (select kartenelement_id from staende_kartenelemente_rel where stand_id = "
                        + Integer.toString(standId) + " ))");

        if (cMapByStand.moveToFirst()) {
            result = AppUtils.getStringColumn(cMapByStand, "ID");
        }

        cMapByStand.close();

        return result;
    }

    /**
     * Returns the stands linked to a talk, by internal id, as Hall objects. A null id is
     * concatenated as "null", which matches no rows.
     */
    public List getStandsByTalk(Integer id) {
        String subQuery = "(SELECT stand_id FROM vortraege_staende_rel WHERE vortraege_staende_rel.vortrag_id = "
                + id + ")";
        String queryString = "SELECT * FROM staende WHERE staende.id IN " + subQuery;
        List result = new ArrayList();
        Cursor cursor = query(queryString);
        while (cursor.moveToNext()) {
            result.add(Hall.fromCursor(cursor));
        }
        cursor.close();

        return result;
    }

    /**
     * Resolves the five known sections of the map in a fixed order: exhibitors, events, products,
     * brands, press infos. A missing key yields null for that section, which resolveEntries treats
     * as empty.
     */
    public List getItemsFromMap(Map map) {
        List item = new ArrayList();

        item.addAll(resolveEntries("Exhibitors", (List) map.get("Exhibitors")));
        item.addAll(resolveEntries("Events", (List) map.get("Events")));
        item.addAll(resolveEntries("Products", (List) map.get("Products")));
        item.addAll(resolveEntries("Brands", (List) map.get("Brands")));
        item.addAll(resolveEntries("Pressinfos", (List) map.get("Pressinfos")));

        return item;
    }

    /**
     * Builds a literal IN list of persistent ids; for example {3, 7} gives "IN (3, 7)". An empty
     * array gives "IN ()", which SQLite accepts and which matches nothing.
     */
    public List getTalksByIds(Integer[] ids) {
        List item = new ArrayList();
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM vortraege WHERE persistente_id IN (");
        for (int i = 0; i < ids.length; i++) {
            query.append(ids[i]);
            if (i < ids.length - 1)
                query.append(", ");
        }
        query.append(")");
        Cursor cursor = query(query.toString());

        while (cursor.moveToNext()) {
            item.add(Talk.fromCursor(cursor));
        }
        return item;
    }

    /**
     * Synchronized on the singleton, so while a script imports, every other synchronized query
     * method of this manager waits.
     */
    public synchronized void importScriptFile(String filename, String databaseName) {
        runScriptFile(filename, databaseName);
    }

    /**
     * Returns a theme's companies as the UNION of two parts. The first part holds companies with
     * stands, taking the hall from staende. The second holds companies with no stand at all,
     * taking the hall from their own firmen.halle. Both parts share column names and are ordered
     * numerically by hall, then by hall text, then by name.
     */
    public Cursor getCompaniesByThemeAndStand(String theme, String s) {
        if (!TextUtils.isEmpty(s)) {
            s = s.trim();
        }
        String theme_stm = "(Select themen.id from themen where themen.persistente_id = " + theme
                + ")";
        String firm_stm = "(select firmen_themen_rel.firma_id from firmen_themen_rel where firmen_themen_rel.thema_id IN "
                + theme_stm + ")";

        String search_stm = "";
        if (!TextUtils.isEmpty(s)) {
            String searchStr = DatabaseUtils.sqlEscapeString("%" + s + "%");

            search_stm += "(firmen.name like " + searchStr + " OR firmen.halle like " + searchStr
                    + " OR firmen.stand like " + searchStr + ") AND ";
        }

        return query("select distinct firmen.* , firmen.id as _id, firmen.listenicon, "
                + "firmen.persistente_id as COMPANY_ID, firmen.name as TITEL, "
                + "staende.halle AS SO_HALLE, cast (staende.halle as int) AS HALLE_REAL "
                + "from firmen, firmen_staende_rel, staende where "
                + search_stm
                + " firmen.id IN "
                + firm_stm
                + " AND firmen.id = "
                + "firmen_staende_rel.firma_id AND firmen_staende_rel.stand_id = staende.id UNION "
                + "select firmen.*, firmen.id as _id, firmen.listenicon, "
                + "firmen.persistente_id as COMPANY_ID, firmen.name as TITEL, "
                + " firmen.halle AS SO_HALLE, cast( firmen.halle as int) AS HALLE_REAL "
                + "from firmen where " + search_stm + " firmen.id IN " + firm_stm + " AND NOT "
                + "firmen.id IN (select firma_id from firmen_staende_rel) "
                + "order by HALLE_REAL, SO_HALLE, firmen.name");
    }

    /**
     * Same listing as getSubThemes, but the parent is given by persistent id and resolved to its
     * internal id through a subquery. search must be non-null.
     */
    public Cursor getThemesByParentPersistentId(String id, String search, Class classType) {
        String trimmed = search.trim();
        String trimmed1 = DatabaseUtils.sqlEscapeString("%" + trimmed + "%");

        String id1 = "(SELECT id from themen where PERSISTENTE_ID = " + id + ")";

        String query = "SELECT id as _id , TITEL,PERSISTENTE_ID AS THEME_ID, S_ORDER FROM themen "
                + "WHERE PARENT_ID IN " + id1 + " AND ";
        if (classType.equals(Company.class)) {
            query += "hat_firmen = 1";
        } else if (classType.equals(Talk.class)) {
            query += "hat_vortraege = 1";
        } else if (classType.equals(Product.class)) {
            query += "hat_produkte = 1";
        }

        if (!TextUtils.isEmpty(trimmed)) {
            query += " AND (TITEL LIKE " + trimmed1 + " )";
        }
        query += " ORDER BY S_ORDER";

        return query(query);

    }

    /**
     * Lists companies that are children of parentId, optionally filtered by name, stand or hall.
     * order is spliced as a raw ORDER BY expression; when empty, no order is requested.
     */
    public Cursor getCompaniesByParent(String parentId, String search, String order) {
        if (!TextUtils.isEmpty(search)) {
            search = search.trim();
        }
        String s2 = "select id as _id, * from firmen where parent_id = " + parentId;

        if (!TextUtils.isEmpty(search)) {
            String s1 = DatabaseUtils.sqlEscapeString("%" + search + "%");
            s2 += " AND (name LIKE " + s1 + " OR stand LIKE " + s1 + " OR halle LIKE " + s1 + ")";
        }

        if (!TextUtils.isEmpty(order)) {
            s2 += " order by " + order;
        }

        return query(s2);
    }

    /**
     * Returns the start times of talks on dates after day that meet the same duration test as
     * getTalksByDay. There is one row per talk, with no grouping or ordering.
     */
    public Cursor getTalkDates(String search, String day,
                               String maxBeforeDiff, String maxAfterDiff) {
        String whereStm = "";
        if (!TextUtils.isEmpty(search)) {
            search = search.trim();
        }

        String dayEscaped = DatabaseUtils.sqlEscapeString(day);

        String query = "SELECT beginn FROM vortraege "
                + "WHERE date(beginn) > " + "date(" + dayEscaped + ") "
                + "AND (((julianday(ende) - julianday(beginn)) > " + maxBeforeDiff
                + " AND (julianday(ende) - julianday(" + dayEscaped + ")) > " + maxAfterDiff
                + ") OR (julianday(beginn) > julianday(" + dayEscaped + ")))";

        if (!TextUtils.isEmpty(search)) {
            whereStm += " AND (vortraege.titel like "
                    + DatabaseUtils.sqlEscapeString("%" + search + "%") + ")";
        }

        query += whereStm;

        return query(query);
    }

    /**
     * Returns the stands linked to one map element, building each Hall from its ID, HALLE and NAME
     * columns directly rather than through Hall.fromCursor.
     */
    public List getStandsByElement(int id) {

        String query = "SELECT * FROM staende WHERE staende.id IN(SELECT staende_kartenelemente_rel.stand_id from staende_kartenelemente_rel where kartenelement_id = "
                + Integer.toString(id) + ")";

        Cursor cursor = query(query);

        List result = new ArrayList();
        while (cursor.moveToNext()) {
            result.add(new Hall(AppUtils.getIntegerColumn(cursor, "ID"), //
                    AppUtils.getStringColumn(cursor, "HALLE"), //
                    AppUtils.getStringColumn(cursor, "NAME")));
        }

        cursor.close();

        return result;
    }

    /**
     * For every child company of parent_id, picks the lowest theme id that company is linked to,
     * then returns those themes ordered by id. If company A has themes 5 and 9 and company B has
     * only 9, the themes returned are 5 and 9; IN removes the duplicate.
     */
    public List getThemesForCompanies(String parent_id) {
        List myThemes = new ArrayList();
        String comp_stm = "(select id from firmen where firmen.parent_id = " + parent_id + ")";
        String theme_stm = "(select min(firmen_themen_rel.thema_id) from firmen_themen_rel where firmen_themen_rel.firma_id in "
                + comp_stm + " group by firmen_themen_rel.firma_id)";

        Cursor cursor = query("select * from themen where themen.id in " + theme_stm
                + " order by themen.id");

        while (cursor.moveToNext()) {
            myThemes.add(Section.fromCursor(cursor));
        }

        cursor.close();
        return myThemes;
    }

    /**
     * Does nothing if no connection is open. Otherwise it closes the helper and the connection and
     * clears both fields, so the next query goes through ensureOpen and a newly built helper. A
     * helper is created here if none exists so that helper.close() has an object to act on.
     */
    public synchronized void close() {
        if (cipherDatabase != null) {
            if (helper == null) {
                net.sqlcipher.database.SQLiteDatabase.loadLibs(EyeGuideCFApp.getInstance().getApplicationContext());
                helper = new ContentDatabaseHelper(EyeGuideCFApp.getInstance().getApplicationContext());
            }
            helper.close();
            cipherDatabase.close();
            helper = null;
            cipherDatabase = null;
        }
    }

    /**
     * Counts the child themes that getThemesByParentPersistentId would list, using the same
     * parent, flag and title filters. The two methods must stay in sync. search must be non-null.
     */
    public long countThemes(String persistenteId, String search, Class classType) {
        String trimmed = search.trim();

        String theme_stm = "(Select ID from themen where PERSISTENTE_ID = " + persistenteId + ")";
        String query = "SELECT count(*) FROM themen WHERE PARENT_ID IN " + theme_stm + " AND ";

        if (classType.equals(Company.class)) {
            query += "hat_firmen = 1";
        } else if (classType.equals(Talk.class)) {
            query += "hat_vortraege = 1";
        } else if (classType.equals(Product.class)) {
            query += "hat_produkte = 1";
        }

        if (!TextUtils.isEmpty(trimmed)) {
            query += " AND themen.TITEL like "
                    + DatabaseUtils.sqlEscapeString("%" + trimmed + "%");
        }

        return queryLong(query);
    }

    /**
     * Returns one row per distinct start date of talks, positioned on the first row. Query errors
     * are logged and leave the result null.
     */
    public Cursor getTalkDays() {
        Cursor c = null;
        try {
            c = query("SELECT beginn FROM ( SELECT beginn FROM vortraege ORDER BY beginn DESC) GROUP BY date(beginn)");
            c.moveToFirst();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return c;
    }

    /**
     * Sorts children by their s_order column.
     */
    public Cursor getCompaniesByParentSorted(String id, String search) {
        return getCompaniesByParent(id, search, "s_order");
    }

    /**
     * position is an internal theme id and index a section letter. "#" delegates to the digit
     * bucket; any other index keeps companies whose s_order starts with it, and SQLite LIKE
     * ignores ASCII case here. Both paths return null when nothing matches.
     */
    public Cursor getCompaniesByLetterAndSearch(String position, String index, String search) {
        Cursor c = null;

        if (!TextUtils.isEmpty(search)) {
            search = search.trim();
        }

        if (index.equalsIgnoreCase("#")) {
            c = getCompaniesByThemeAndSearch(position, search);
        }
        else {

            String s2 = "(SELECT firma_id FROM firmen_themen_rel WHERE thema_id = " + position
                    + ")";
            String query = "SELECT id as _id, persistente_id as company_id, persistente_id, name as TITEL, s_order, halle, stand, logo, listenicon FROM firmen where s_order like "
                    + DatabaseUtils.sqlEscapeString(index + "%") + " AND id IN " + s2;

            if (!TextUtils.isEmpty(search)) {
                String s1 = DatabaseUtils.sqlEscapeString("%" + search + "%");
                query += " AND (firmen.name LIKE " + s1 + " OR firmen.stand LIKE " + s1
                        + " OR firmen.halle LIKE " + s1 + ")";
            }

            query += " ORDER BY s_order, halle, stand";

            c = query(query);

            if (!c.moveToFirst()) {
                c = null;
            }
        }

        return c;
    }

    /**
     * Builds the alphabet section index for the company list. "#" comes first if any matching
     * company's s_order starts with a digit. Then each distinct non-digit first character follows
     * in GROUP BY order. For s_order values "3ab", "acme" and "bravo" the result is ["#", "a",
     * "b"]. The filter matches company names only.
     */
    public String[] getLetterIndex(String filterString) {
        if (!TextUtils.isEmpty(filterString)) {
            filterString = filterString.trim();
        }

        String firmenQuery = "SELECT substr(s_order, 1,1) as sub "
                + "FROM firmen WHERE substr(s_order, 1,1) NOT BETWEEN '0' AND '9'";
        String specialQuery = "SELECT substr(s_order, 1,1) as sub "
                + "FROM firmen WHERE substr(s_order, 1,1) BETWEEN '0' AND '9'";
        if (!TextUtils.isEmpty(filterString)) {
            String searcher = DatabaseUtils.sqlEscapeString("%" + filterString + "%");
            firmenQuery = "SELECT substr(s_order, 1,1) as sub "
                    + "FROM firmen WHERE substr(s_order, 1,1) NOT BETWEEN '0' AND '9' AND "
                    + "firmen.name LIKE " + searcher;
            specialQuery = "SELECT substr(s_order, 1,1) as sub "
                    + "FROM firmen WHERE substr(s_order, 1,1) BETWEEN '0' AND '9' AND "
                    + "firmen.name LIKE " + searcher;
        }

        Cursor cFirmen = query(firmenQuery + " GROUP BY substr(s_order, 1,1)");
        // The digit query is not grouped because only whether it has rows matters: any row adds
        // the single "#" entry.
        Cursor cSpecial = query(specialQuery);

        ArrayList<String> letter = new ArrayList<String>();

        if (cSpecial.moveToFirst() && cSpecial.getCount() > 0) {
            letter.add("#");
        }
        if (cFirmen.moveToFirst() && cFirmen.getCount() > 0) {
            // moveToPosition walks the grouped rows by index; column 0 is the one-character
            // prefix.
            for (int i = 0; i < cFirmen.getCount(); i++) {
                cFirmen.moveToPosition(i);
                letter.add(cFirmen.getString(0));
            }
        }

        cFirmen.close();
        cSpecial.close();
        return letter.toArray(new String[0]);
    }

    /**
     * Returns the distinct press-info dates in ascending order. The array is sized from the row
     * count and filled using each row's position as the index.
     */
    public String[] getPressDates() {
        Cursor cursor = query("SELECT distinct date(datumzeit) FROM presseinfos ORDER BY date(datumzeit)");
        String[] dates = new String[cursor.getCount()];
        if (cursor.moveToFirst()) {
            do {
                dates[cursor.getPosition()] = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dates;
    }

    /**
     * Lists companies with no stand relation, optionally filtered by a substring of name, hall or
     * stand.
     */
    public Cursor getCompaniesWithoutStand(String filter) {
        return query("SELECT * from firmen WHERE id NOT IN (SELECT "
                + "firma_id FROM firmen_staende_rel)"
                + (!TextUtils.isEmpty(filter) ? " AND (name LIKE " + DatabaseUtils.sqlEscapeString("%" + filter.trim() + "%") + " OR " +
                "halle LIKE " + DatabaseUtils.sqlEscapeString("%" + filter.trim() + "%") + " OR " +
                "stand LIKE " + DatabaseUtils.sqlEscapeString("%" + filter.trim() + "%") + ")" : ""));
    }

    /**
     * Lists a parent's child companies, optionally filtered by name, as a UNION. Companies with
     * stands take their hall from staende, and companies without any stand take it from
     * firmen.halle. The result is ordered numerically by hall, then by hall text, then by name.
     */
    public Cursor getCompaniesByParentAndSearch(String parentId, String search) {
        String searchQuery = "";

        if (!TextUtils.isEmpty(search)) {
            search = search.trim();
        }

        if (!TextUtils.isEmpty(search)) {
            searchQuery = " AND firmen.name LIKE " + DatabaseUtils.sqlEscapeString("%" + search + "%");
        }

        String query = "select distinct firmen.* , firmen.id as _id, firmen.persistente_id "
                + "as COMPANY_ID, firmen.name as TITEL, staende.halle AS SO_HALLE, cast "
                + "(staende.halle as int) AS HALLE_REAL from firmen, firmen_staende_rel, "
                + "staende where firmen.parent_id = "
                + parentId
                + searchQuery
                + " AND firmen.id = firmen_staende_rel.firma_id AND firmen_staende_rel.stand_id = staende.id UNION "
                + "select firmen.*, firmen.id as _id, firmen.persistente_id as COMPANY_ID, "
                + "firmen.name as TITEL, firmen.halle AS SO_HALLE, cast( firmen.halle as int) AS HALLE_REAL from firmen "
                + "where firmen.parent_id = "
                + parentId
                + searchQuery
                + " AND NOT firmen.id "
                + "IN (select firma_id from firmen_staende_rel) order by HALLE_REAL, SO_HALLE, "
                + "firmen.name";

        return query(query);
    }

    /**
     * hall is escaped but gets no wildcard, so LIKE matches the whole hall value, ignoring ASCII
     * case, unless the caller includes % or _. orderBy is spliced raw as the ORDER BY expression.
     */
    public Cursor getCompaniesByHallFiltered(String hall, String search, String orderBy) {
        String queryString = "";
        Cursor result = null;

        if (search != null) {
            search = search.trim();
        }

        String hallEscaped = DatabaseUtils.sqlEscapeString(hall);

        String searchRestriction = "";

        if (!TextUtils.isEmpty(search)) {
            String s1 = DatabaseUtils.sqlEscapeString("%" + search + "%");
            searchRestriction = " AND (firmen.name LIKE " + s1 + " OR firmen.stand LIKE " + s1 + " OR firmen.halle LIKE " + s1 + ")";
        }
        queryString = "select id as _id, * from  firmen where firmen.halle like "
                + hallEscaped
                + searchRestriction
                + " order by " + orderBy;

        result = query(queryString);

        return result;
    }

    /**
     * Lists the top-level companies, those with parent_id = -1, linked to the stand. They are
     * keyed by persistent id as _id and filtered by name, stand or hall. orderString is a raw
     * ORDER BY expression.
     */
    public Cursor getCompaniesByStand(String standId, String search, String orderString) {
        Cursor result = null;

        if (search != null) {
            search = search.trim();
        }

        String query = "";

        String stand_stm = "(select firmen_staende_rel.firma_id from firmen_staende_rel where firmen_staende_rel.stand_id ="
                + standId + ")";
        String searchRestriction = "";
        if (!TextUtils.isEmpty(search)) {

            String s1 = DatabaseUtils.sqlEscapeString("%" + search + "%");

            searchRestriction = " AND (firmen.name LIKE " + s1 + " OR firmen.stand LIKE " + s1 + " OR firmen.halle LIKE " + s1 + ")";
        }

        query = "select persistente_id as _id, * from firmen where firmen.id in "
                + stand_stm + "and firmen.parent_id = -1 " + searchRestriction + " order by " + orderString;

        result = query(query);

        return result;
    }

    /**
     * Returns the persistent id from the first result row: a child company of parentId that is
     * linked to the internal theme id themeId.
     */
    public String getCompanyPersistentId(String parentId, String themeId) {
        String result = null;
        String firstTheme_stm = "(select firma_id from firmen_themen_rel where thema_id = "
                + themeId + ")";
        String query = "select firmen.persistente_id from firmen where firmen.parent_id = "
                + parentId + " and firmen.id in " + firstTheme_stm;

        Cursor cursor = query(query);
        cursor.moveToFirst();
        result = cursor.getString(0);
        cursor.close();

        return result;
    }

    /**
     * Lists, once each and sorted, the halls of stands held by companies that match the search on
     * name, stand or hall.
     */
    public ArrayList getHallsBySearch(String search) {
        ArrayList result = new ArrayList();

        String searchQuery = "";

        if (!TextUtils.isEmpty(search)) {
            search = search.trim();

            String searchEscaped = DatabaseUtils.sqlEscapeString("%" + search + "%");
            searchQuery = " AND (firmen.name LIKE " + searchEscaped + " OR firmen.stand LIKE "
                    + searchEscaped + " OR firmen.halle LIKE " + searchEscaped + ")";
        }

        String query = "select distinct staende.halle from firmen, firmen_staende_rel, staende "
                + "where firmen.id = firmen_staende_rel.firma_id AND firmen_staende_rel.stand_id = "
                + "staende.id " + searchQuery + "order by staende.halle";

        Cursor cHalls = query(query);

        while (cHalls.moveToNext()) {
            result.add(cHalls.getString(0));
        }

        cHalls.close();

        return result;
    }

    /**
     * Passes an empty search, so no filter is added.
     */
    public Cursor getCompaniesByStandId(String standId) {
        return getCompaniesByStandSorted(standId, "");
    }

    /**
     * Lists a theme's companies, by persistent theme id, with no regard to stands. Rows are
     * ordered by s_order, hall and stand.
     */
    public Cursor getCompaniesByTheme(String theme, String s) {
        if (!TextUtils.isEmpty(s)) {
            s = s.trim();
        }
        String theme_stm = "(Select themen.id from themen where themen.persistente_id = " + theme
                + ")";
        String firm_stm = "(select firmen_themen_rel.firma_id from firmen_themen_rel where firmen_themen_rel.thema_id IN "
                + theme_stm + ")";

        String search_stm = "";
        if (!TextUtils.isEmpty(s)) {
            String searchStr = DatabaseUtils.sqlEscapeString("%" + s + "%");
            search_stm += " AND (firmen.name like " + searchStr + " OR firmen.halle like "
                    + searchStr + " OR firmen.stand like " + searchStr + ")";
        }

        return query("select firmen.id as _id, firmen.name AS TITEL,"
                + "firmen.persistente_id as COMPANY_ID ,firmen.persistente_id,firmen.s_order,"
                + "firmen.halle,firmen.stand, firmen.listenicon, firmen.logo from firmen where "
                + "firmen.id in " + firm_stm + search_stm
                + " order by firmen.s_order, firmen.halle, firmen.stand");
    }

    /**
     * whereStm holds a date. A talk is kept if it begins on that date, ends on it, or begins
     * before and ends after it; a talk running from the day before to the day after matches
     * through the third test. Optional filters on title and on start date are appended.
     */
    public Cursor getTalksByDateRange(String whereStm, String searchStm, String day) {
        String filter = "";

        if (!TextUtils.isEmpty(searchStm)) {
            searchStm = searchStm.trim();
        }

        if (!TextUtils.isEmpty(searchStm)) {
            filter = " AND (vortraege.titel like "
                    + DatabaseUtils.sqlEscapeString("%" + searchStm + "%") + ")";
        }

        if (!TextUtils.isEmpty(day)) {
            filter += " AND (date(beginn) like date(" + DatabaseUtils.sqlEscapeString(day) + "))";
        }

        String daystm = DatabaseUtils.sqlEscapeString(whereStm);

        String query = "SELECT id as _id,*, vortraege.persistente_id as TALK_ID FROM vortraege " +
                "WHERE (date(beginn) = " + daystm + " OR " +
                "date(ende) = " + daystm + " OR " +
                "( date(beginn) < " + daystm + " AND date(ende) > " + daystm + ")) "
                + filter +
                " ORDER BY beginn, s_order";

        return query(query);

    }

    /**
     * where is escaped and used as a LIKE pattern without added wildcards. The title and
     * start-date filters are optional.
     */
    public Cursor getTalksByHall(String where, String filterStr, String day) {
        String str = DatabaseUtils.sqlEscapeString(where);
        String filter = "";

        if (!TextUtils.isEmpty(filterStr)) {
            filterStr = filterStr.trim();
        }

        if (!TextUtils.isEmpty(filterStr)) {
            filter = " AND (vortraege.titel like "
                    + DatabaseUtils.sqlEscapeString("%" + filterStr + "%") + ")";
        }

        if (!TextUtils.isEmpty(day)) {
            filter += " AND (date(beginn) like date(" + DatabaseUtils.sqlEscapeString(day) + "))";
        }

        String query = "SELECT id as _id, vortraege.persistente_id as TALK_ID, *"
                + " from VORTRAEGE where halle LIKE " + str
                + filter
                + " ORDER BY BEGINN, s_order";

        return query(query);
    }

    /**
     * Uses the same parent_id = -1 restriction as getCompaniesByStand, so it is true exactly when
     * that method would return rows without a search.
     */
    public boolean hasCompaniesAtStand(String id) {
        boolean result = false;
        String stand_stm = "(select firmen_staende_rel.firma_id from firmen_staende_rel where firmen_staende_rel.stand_id ="
                + id + ")";

        long countRow = queryLong("select count(*) from firmen where firmen.id in " + stand_stm
                + "and firmen.parent_id = -1");

        result = countRow != 0;

        return result;
    }

    /**
     * Works like getLetterIndex, but covers only companies linked to the internal theme id and
     * searches stand and hall as well as name.
     */
    public String[] getLetterIndexByTheme(String themeId, String s) {
        if (!TextUtils.isEmpty(s)) {
            s = s.trim();
        }

        String subquery = "(SELECT firma_id FROM firmen_themen_rel WHERE thema_id = " + themeId
                + ")";

        String search_stm = "";
        if (!TextUtils.isEmpty(s)) {
            String searchStr = DatabaseUtils.sqlEscapeString("%" + s + "%");
            search_stm += " AND (firmen.name LIKE " + searchStr + " OR firmen.stand LIKE "
                    + searchStr + " OR firmen.halle LIKE " + searchStr + ")";
        }

        String firmenQuery = "SELECT substr(s_order, 1,1) as sub "
                + "FROM firmen WHERE substr(s_order, 1,1) NOT BETWEEN '0' AND '9' AND id IN "
                + subquery;
        String specialQuery = "SELECT substr(s_order, 1,1) as sub "
                + "FROM firmen WHERE substr(s_order, 1,1) BETWEEN '0' AND '9' AND id IN "
                + subquery;

        firmenQuery += search_stm;
        specialQuery += search_stm;

        Cursor cFirmen = query(firmenQuery + " GROUP BY substr(s_order, 1,1)");
        Cursor cSpecial = query(specialQuery);

        ArrayList<String> letter = new ArrayList<String>();

        if (cSpecial.moveToFirst() && cSpecial.getCount() > 0) {
            letter.add("#");
        }
        if (cFirmen.moveToFirst() && cFirmen.getCount() > 0) {
            for (int i = 0; i < cFirmen.getCount(); i++) {
                cFirmen.moveToPosition(i);
                letter.add(cFirmen.getString(0));
            }
        }

        cFirmen.close();
        cSpecial.close();
        return letter.toArray(new String[0]);
    }

    /**
     * Lists the companies of an internal theme id that have no stand relation. The optional filter
     * matches name, hall or stand.
     */
    public Cursor getCompaniesWithoutStandByTheme(String id, String filter) {

        String subquery = "(SELECT firma_id FROM firmen_themen_rel WHERE thema_id = " + id + ")";

        String query = "SELECT id as _id, persistente_id, logo, listenicon, "
                + "name as titel, persistente_id as company_id from firmen WHERE "
                + "id NOT IN (SELECT firma_id FROM firmen_staende_rel) "
                + "AND id IN " + subquery
                + (!TextUtils.isEmpty(filter) ? " AND (name LIKE " + DatabaseUtils.sqlEscapeString("%" + filter.trim() + "%") + " OR "
                + "halle LIKE " + DatabaseUtils.sqlEscapeString("%" + filter.trim() + "%") + " OR "
                + "stand LIKE " + DatabaseUtils.sqlEscapeString("%" + filter.trim() + "%") + ")" : "");

        return query(query);
    }

    /**
     * Lists a theme's talks by persistent theme id, matching the filter against title or place,
     * with an optional start-date filter. filterStr must be non-null because it is trimmed
     * unconditionally.
     */
    public Cursor getTalksByTheme(String theme, String filterStr, String day) {
        filterStr = filterStr.trim();

        String theme_stm = "(Select themen.id from themen where themen.persistente_id = " + theme
                + ")";
        String talks_stm = "(select vortraege_themen_rel.vortrag_id from vortraege_themen_rel where vortraege_themen_rel.thema_id IN "
                + theme_stm + ")";
        String search_stm = "";

        if (!TextUtils.isEmpty(filterStr)) {
            String filterTmp = DatabaseUtils.sqlEscapeString("%" + filterStr + "%");
            search_stm += " AND (vortraege.titel like " + filterTmp
                    + " OR vortraege.ort like " + filterTmp + ")";
        }
        if (!TextUtils.isEmpty(day)) {
            String dayTmp = DatabaseUtils.sqlEscapeString(day);
            search_stm += " AND (date(beginn) like date(" + dayTmp + "))";
        }

        return query(
                "SELECT id as _id, persistente_id as TALK_ID, * FROM vortraege WHERE id IN "
                        + talks_stm + search_stm
                        + "order by vortraege.beginn,vortraege.s_order, vortraege.titel");
    }

    /**
     * Returns the companies linked to a talk, by internal id, through firmen_vortraege_rel.
     */
    public List getCompaniesByTalk(String id) {
        List result = new ArrayList();
        Cursor cursor = query("SELECT firmen.id as _id , firmen.* FROM firmen WHERE " +
                "firmen.id IN " +
                "(SELECT firma_id FROM firmen_vortraege_rel " +
                "WHERE vortrag_id =  " + id + ")");
        while (cursor.moveToNext()) {
            result.add(Company.fromCursor(cursor));
        }
        cursor.close();
        return result;
    }

    /**
     * Lists the talks at a stand, optionally filtered by title and start date. location is the
     * place text if it is non-empty; otherwise hall and stand joined by a space, for example hall
     * "4" and stand "B12" give "4 B12"; otherwise the empty string.
     */
    public Cursor getTalksByStandFiltered(String standId, String filter, String day) {
        String str = "";

        if (!TextUtils.isEmpty(filter)) {
            filter = filter.trim();
        }

        if (!TextUtils.isEmpty(filter)) {
            str = " AND (vortraege.titel like " + DatabaseUtils.sqlEscapeString("%" + filter + "%") + ")";
        }
        if (!TextUtils.isEmpty(day)) {
            str += " AND (date(beginn) like date(" + DatabaseUtils.sqlEscapeString(day) + "))";
        }

        String vortrags_stm = "(select vortraege_staende_rel.vortrag_id from vortraege_staende_rel where vortraege_staende_rel.stand_id ="
                + standId + ")";
        return query("select vortraege.id as _id, vortraege.titel as TITEL, "
                + "kategorie, vortraege.s_order, vortraege.persistente_id as TALK_ID , "
                + "vortraege.persistente_id ,vortraege.beginn as BEGINN,vortraege.ende as ENDE,"
                + "CASE WHEN vortraege.ort != '' THEN vortraege.ort WHEN vortraege.Halle != '' THEN vortraege.halle || ' ' || vortraege.stand ELSE '' END as location, vortraege.halle, vortraege.stand,vortraege.ort from vortraege "
                + "where vortraege.id in " + vortrags_stm + str + " order by vortraege.beginn,vortraege.s_order");
    }

    /**
     * Returns, once each and sorted, the halls holding stands of companies that belong to the
     * internal theme id and match the optional search.
     */
    public ArrayList getHallsByTheme(String id, String search) {
        ArrayList result = new ArrayList();

        String searchRestriction = "";

        if (!TextUtils.isEmpty(search)) {
            search = search.trim();
            String searchEscaped = DatabaseUtils.sqlEscapeString("%" + search + "%");
            searchRestriction = " AND (firmen.name LIKE " + searchEscaped + " OR firmen.stand LIKE "
                    + searchEscaped + " OR firmen.halle LIKE " + searchEscaped + ")";
        }

        String firm_stm = "(SELECT firma_id FROM firmen_themen_rel WHERE thema_id = " + id + ")";
        String query = "select distinct staende.halle from firmen, firmen_staende_rel, staende "
                + "where firmen.id = firmen_staende_rel.firma_id AND firmen_staende_rel.stand_id = "
                + "staende.id AND firmen.id IN " + firm_stm + searchRestriction
                + "order by staende.halle";

        Cursor cHalls = query(query);

        while (cHalls.moveToNext()) {
            result.add(cHalls.getString(0));
        }

        cHalls.close();

        return result;
    }

    /**
     * Returns the talks linked to a company, by internal id, through firmen_vortraege_rel.
     */
    public List getTalksByCompany(String id) {
        List result = new ArrayList();
        Cursor cTalk = query("SELECT vortraege.id as _id , vortraege.* FROM vortraege WHERE " +
                "vortraege.id IN " +
                "(SELECT vortrag_id FROM firmen_vortraege_rel WHERE " +
                "firma_id = " + id + ")");
        while (cTalk.moveToNext()) {
            result.add(Talk.fromCursor(cTalk));
        }
        cTalk.close();
        return result;
    }

    /**
     * The cursor is closed before throwing, so a duplicate persistent id does not leave it open.
     * No match gives null.
     */
    public Talk getTalkByPersistentId(String id) {
        Cursor talk = query("SELECT * FROM vortraege WHERE vortraege.persistente_id = " + id);
        if (talk.getCount() > 1) {
            talk.close();
            // talk table contains duplicate IDs, THIS MUST NOT HAPPEN
            throw new SQLiteConstraintException(
                    "Duplicate id in talk table (ID: " + id + ")");
        }
        Talk item = null;
        if (talk.moveToFirst()) {
            item = Talk.fromCursor(talk);
            talk.close();
        }
        else {
            talk.close();
        }
        return item;
    }

    /**
     * "#" delegates to searchCompanies, which covers digit-prefixed s_order values. Any other
     * letter is a case-insensitive prefix match on s_order. An empty result is returned as null.
     */
    public Cursor getCompaniesByLetterSearch(String letter, String search) {
        Cursor c = null;

        if (!TextUtils.isEmpty(search)) {
            search = search.trim();
        }

        if (letter.equalsIgnoreCase("#")) {
            c = searchCompanies(search);
        }
        else {
            String s2 = "SELECT id as _id, persistente_id, name, s_order, halle, stand, logo, listenicon FROM firmen where s_order like " + DatabaseUtils.sqlEscapeString(letter + "%");
            if (!TextUtils.isEmpty(search)) {
                s2 += " AND firmen.name LIKE " + DatabaseUtils.sqlEscapeString("%" + search + "%");
            }
            s2 += " ORDER BY s_order";
            c = query(s2);
            if (!c.moveToFirst())
                c = null;
        }
        return c;
    }

    /**
     * Lists the top-level companies with stands in the given hall. Underscores in where are
     * replaced by dots before matching, because _ in LIKE matches any single character; "4_1"
     * becomes '4.1'. The elapsed milliseconds are logged.
     */
    public Cursor getCompaniesByHallSearch(String where, String searchStm) {
        Cursor result = null;

        if (searchStm != null) {
            searchStm = searchStm.trim();
        }

        long startTime = System.currentTimeMillis();

        String stand_stm = "(SELECT staende.id FROM staende WHERE staende.halle like " + DatabaseUtils.sqlEscapeString(where.replaceAll("_", "\\.")) + ")";
        String firma_stm = "(SELECT firmen_staende_rel.firma_id FROM firmen_staende_rel WHERE firmen_staende_rel.stand_id IN "
                + stand_stm + " )";

        String s1 = "";
        if (!TextUtils.isEmpty(searchStm)) {
            s1 = DatabaseUtils.sqlEscapeString("%" + searchStm + "%");
            s1 = " AND (name LIKE " + s1 + " OR halle LIKE " + s1 + " OR stand LIKE " + s1 + ")";
        }

        String query = "SELECT id as _id, persistente_id, name, halle, stand, s_order, listenicon FROM firmen " +
                "WHERE id IN " + firma_stm + " AND firmen.parent_id = -1 "
                + s1 + " ORDER BY lower(firmen.s_order)";

        result = query(query);

        AppLogger.logInfo("time " + (System.currentTimeMillis() - startTime));

        return result;
    }

    /**
     * Lists a person's talks in start-time order, then by title. Each joined row is re-read in
     * full through getTalkById. An empty id returns null rather than an empty list.
     */
    public List getTalksByPerson(String id) {
        List resultList = null;

        if (!TextUtils.isEmpty(id)) {
            resultList = new ArrayList();
            Cursor cTalks = query("SELECT * FROM vortraege, vortraege_personen_rel WHERE " +
                    "vortraege_personen_rel.person_id = " + id + " " +
                    "AND vortraege_personen_rel.vortrag_id = vortraege.id " +
                    "ORDER BY vortraege.beginn asc, vortraege.titel");

            if (cTalks != null) {
                while (cTalks.moveToNext()) {
                    Talk t = getTalkById(AppUtils.getStringColumn(cTalks, "id"));
                    if (t != null) {
                        resultList.add(t);
                    }
                }

                cTalks.close();
            }
        }

        return resultList;
    }

    /**
     * Returns the same stand talk columns as getTalksByStandFiltered, without kategorie and with
     * no filters.
     */
    public Cursor getTalksByStandId(String id) {
        Log.d("eyeGuideCF", "PublicDbDAO getTalksByStandId " + id);
        String vortrags_stm = "(select vortraege_staende_rel.vortrag_id from vortraege_staende_rel where vortraege_staende_rel.stand_id ="
                + id + ")";

        return query("select vortraege.id as _id, vortraege.titel as TITEL, " +
                "vortraege.persistente_id as TALK_ID ,vortraege.persistente_id ,vortraege.beginn as BEGINN," +
                "vortraege.ende as ENDE,CASE WHEN vortraege.ort != '' THEN vortraege.ort WHEN vortraege.Halle != '' THEN vortraege.halle || ' ' || vortraege.stand ELSE '' END as location, " +
                "vortraege.halle, vortraege.stand,vortraege.ort from vortraege where vortraege.id in "
                + vortrags_stm + "order by vortraege.beginn,vortraege.s_order");
    }

    /**
     * Returns one row per company and stand pair in halls matching where, so a company with two
     * stands there appears twice. The optional filter matches company name, hall or stand name.
     */
    public Cursor getCompanyLocationsByHall(String where, String filterStr) {
        String searchStm = "";

        if (!TextUtils.isEmpty(filterStr)) {
            filterStr = filterStr.trim();
        }

        System.currentTimeMillis();

        String query = "SELECT f.id as _id, "
                + "f.persistente_id as persistente_id, "
                + "f.name as name, "
                + "s.halle as halle, "
                + "s.name as stand, "
                + "f.s_order as s_order, "
                + "f.listenicon as listenicon "
                + "FROM firmen f, firmen_staende_rel rel, staende s "
                + "WHERE f.id = rel.firma_id AND rel.stand_id = s.id" +
                (!TextUtils.isEmpty(filterStr) ? " AND (f.name LIKE " + DatabaseUtils.sqlEscapeString("%" + filterStr + "%") + " OR " +
                        "s.halle LIKE " + DatabaseUtils.sqlEscapeString("%" + filterStr + "%") + " OR " +
                        "s.name LIKE " + DatabaseUtils.sqlEscapeString("%" + filterStr + "%") + ")"
                        : searchStm) +
                " AND s.halle LIKE " + DatabaseUtils.sqlEscapeString(where)
                + " ORDER BY halle, s_order";

        return query(query);
    }

    /**
     * True when at least one talk is linked to the stand, counted with the same subquery that
     * getTalksByStandId uses.
     */
    public boolean hasTalksAtStand(String id) {
        boolean result = false;
        String vortrags_subquery = "(select vortraege_staende_rel.vortrag_id from vortraege_staende_rel where vortraege_staende_rel.stand_id ="
                + id + ")";

        long countRow = queryLong("select count(*) from vortraege where vortraege.id in "
                + vortrags_subquery);

        result = countRow != 0;

        return result;
    }

    /**
     * Lists distinct companies whose stands lie in halls matching where. Underscores are turned
     * into literal dots for LIKE, as in getCompaniesByHallSearch. Results sort numerically by
     * hall.
     */
    public Cursor getCompaniesByHallWithSearch(String where, String filterString) {
        Cursor result = null;

        if (filterString != null) {
            filterString = filterString.trim();
        }

        String searchRestriction = "";

        String stand_subquery = "(select staende.id from staende where staende.halle like "
                + DatabaseUtils.sqlEscapeString(where.replaceAll("_", "\\.")) + ")";

        String firma_subquery = "(select firmen_staende_rel.firma_id from firmen_staende_rel "
                + "where firmen_staende_rel.stand_id in" + stand_subquery + ")";

        if (!TextUtils.isEmpty(filterString)) {
            searchRestriction = " AND firmen.name LIKE "
                    + DatabaseUtils.sqlEscapeString("%" + filterString + "%");
        }

        String query = "select distinct firmen.* , firmen.id as _id, "
                + "firmen.persistente_id as COMPANY_ID, firmen.name as TITEL, "
                + "staende.halle AS SO_HALLE, cast (staende.halle as int) AS HALLE_REAL "
                + "from firmen, firmen_staende_rel, staende where firmen.id IN "
                + firma_subquery
                + searchRestriction
                + " AND firmen.id = firmen_staende_rel.firma_id AND firmen_staende_rel.stand_id = staende.id UNION "
                + "select firmen.*, firmen.id as _id, firmen.persistente_id as COMPANY_ID, "
                + "firmen.name as TITEL, firmen.halle AS SO_HALLE, cast( firmen.halle as int) AS HALLE_REAL from firmen "
                + "where firmen.id IN "
                + firma_subquery
                + searchRestriction
                + " AND NOT firmen.id "
                + "IN (select firma_id from firmen_staende_rel) order by HALLE_REAL, SO_HALLE, "
                + "firmen.name";
        result = query(query);

        return result;
    }

    /**
     * Lists brands together with their company's hall and stand. The inner join drops any brand
     * whose firma_id has no company row. The search covers brand name, company name, hall and
     * stand.
     */
    public Cursor getBrandsBySearch(String constraint) {
        String s0;

        if (!TextUtils.isEmpty(constraint)) {
            constraint = constraint.trim();
        }

        if (!TextUtils.isEmpty(constraint)) {
            String s = DatabaseUtils.sqlEscapeString("%" + constraint + "%");
            s0 = " AND (marken.name LIKE " + s + " OR marken.firma LIKE " + s + " OR firmen.halle LIKE " + s + " OR firmen.stand LIKE " + s + ")";
        } else {
            s0 = "";
        }

        String s2 = "SELECT marken.id as _id, marken.name as name, marken.firma as firma, marken.logo as logo, marken.s_order as s_order, firmen.halle as halle, firmen.stand as stand FROM marken, firmen WHERE marken.firma_id = firmen.id"
                + s0 + " ORDER BY s_order";

        return query(s2);
    }

    /**
     * In a SQLite UNION the result column names come from the first SELECT. The persistent id
     * therefore appears as PERSISTENTE_ID, and the second branch's COMPANY_ID alias does not
     * surface.
     */
    public Cursor getCompaniesByHallAndSearch(String hall, String search) {
        if (search != null) {
            search = search.trim();
        }

        String sqlHalle = DatabaseUtils.sqlEscapeString(hall);

        String searchRestriction = "";

        if (!TextUtils.isEmpty(search)) {
            searchRestriction = " AND firmen.name LIKE " + DatabaseUtils.sqlEscapeString("%" + search + "%");
        }

        String query = "select distinct firmen.* , firmen.id as _id, "
                + "firmen.persistente_id as PERSISTENTE_ID, firmen.name as TITEL, "
                + "staende.halle AS SO_HALLE, cast (staende.halle as int) AS HALLE_REAL "
                + "from firmen, firmen_staende_rel, staende where firmen.halle LIKE " + sqlHalle
                + searchRestriction
                + " AND firmen.id = firmen_staende_rel.firma_id AND firmen_staende_rel.stand_id = staende.id UNION "
                + "select firmen.*, firmen.id as _id, firmen.persistente_id as COMPANY_ID, "
                + "firmen.name as TITEL, firmen.halle AS SO_HALLE, cast( "
                + "firmen.halle as int) AS HALLE_REAL from firmen where firmen.halle LIKE "
                + sqlHalle
                + searchRestriction
                + " AND NOT firmen.id IN (select firma_id from firmen_staende_rel) order by "
                + "HALLE_REAL, SO_HALLE, firmen.name";

        return query(query);
    }

    public Cursor getCompaniesByHall(String hall, String search) {
        return getCompaniesByHallFiltered(hall, search, "firmen.s_order");
    }

    /**
     * The id is bound as a ? parameter instead of being spliced, and the list is pre-sized to the
     * row count.
     */
    public List getBrandsByCompany(String id) {
        List result = null;
        String query = "SELECT * from marken WHERE firma_id = ?";
        Cursor cursor = rawQuery(query, id);
        result = new ArrayList(cursor.getCount());
        while (cursor.moveToNext()) {
            result.add(Brand.fromCursor(cursor));
        }
        cursor.close();
        return result;
    }

    /**
     * Lists the distinct companies linked to the stand, optionally filtered by name. Hall order is
     * numeric first, then text, then company name.
     */
    public Cursor getCompaniesOfStandWithSearch(String standId, String filterString) {
        Cursor result = null;

        if (filterString != null) {
            filterString = filterString.trim();
        }

        String stand_stm = "(select firmen_staende_rel.firma_id from firmen_staende_rel where firmen_staende_rel.stand_id ="
                + standId + ")";
        String searchRestriction = "";
        if (!TextUtils.isEmpty(filterString)) {
            searchRestriction = " AND firmen.name LIKE "
                    + DatabaseUtils.sqlEscapeString("%" + filterString + "%");
        }

        String query = "select distinct firmen.* , firmen.id as _id, firmen.persistente_id as COMPANY_ID, "
                + "firmen.name as TITEL, staende.halle AS SO_HALLE, cast (staende.halle as int) AS HALLE_REAL "
                + "from firmen, firmen_staende_rel, staende where firmen.id IN "
                + stand_stm
                + searchRestriction
                + " AND firmen.id = firmen_staende_rel.firma_id AND firmen_staende_rel.stand_id = staende"
                + ".id UNION "
                + "select firmen.*, firmen.id as _id, firmen.persistente_id as COMPANY_ID, firmen.name as TITEL, "
                + "firmen.halle AS SO_HALLE, cast( firmen.halle as int) AS HALLE_REAL from firmen "
                + "where firmen.id IN "
                + stand_stm
                + searchRestriction
                + " AND NOT firmen.id "
                + "IN (select firma_id from firmen_staende_rel) order by HALLE_REAL, SO_HALLE, "
                + "firmen.name";

        result = query(query);

        return result;
    }

    /**
     * Looks a brand up by its plain id and returns null when none exists. The cursor is closed on
     * both paths.
     */
    public Brand getBrandById(String id) {
        Brand brand;
        Cursor c = query("SELECT * FROM marken WHERE id = " + id);
        if (c.moveToFirst()) {
            brand = Brand.fromCursor(c);

        } else {
            brand = null;
        }
        c.close();

        return brand;
    }

    /**
     * Sorts by the company's s_order.
     */
    public Cursor getCompaniesByStandSorted(String standId, String search) {
        return getCompaniesByStand(standId, search, "firmen.s_order");
    }

    /**
     * Looks a company up by persistent id and returns null when none exists. Unlike
     * getCompanyById, duplicates are not checked.
     */
    public Company getCompanyByPersistentId(String id) {
        Company item = null;
        Cursor cCompany = query("select * from FIRMEN where PERSISTENTE_ID = " + id);

        if (cCompany.moveToFirst()) {
            item = Company.fromCursor(cCompany);
            cCompany.close();
        } else {
            cCompany.close();
        }
        return item;
    }

    /**
     * The cast makes the null go in as the whole varargs array, meaning no bind arguments.
     */
    public synchronized Cursor query(String query) {
        return rawQuery(query, (String[]) null);
    }

    /**
     * Lists every talk, optionally filtered by title or place and by start date. The WHERE keyword
     * is added only when a clause is present, and AND joins the two when both apply.
     */
    public Cursor queryTalks(String filterHall, String day) {
        String searchStm = "";
        if (!TextUtils.isEmpty(filterHall)) {
            filterHall = filterHall.trim();
        }

        if (!TextUtils.isEmpty(filterHall)) {
            String search = DatabaseUtils.sqlEscapeString("%" + filterHall + "%");
            searchStm = " WHERE (vortraege.titel like " + search + " OR vortraege.ort"
                    + " like " + search + ")";
        }

        if (!TextUtils.isEmpty(day)) {
            String dayTmp = DatabaseUtils.sqlEscapeString(day);
            searchStm = TextUtils.isEmpty(searchStm) ? " WHERE " + searchStm : searchStm
                    + " AND ";
            searchStm += " (date(beginn) like date(" + dayTmp + "))";
        }

        return query("select id as _id, persistente_id, persistente_id as TALK_ID , kategorie, "
                + "titel, s_order, beginn,ende,CASE WHEN ort != '' THEN ort WHEN Halle != '' THEN "
                + "halle || ' ' || stand ELSE '' END as location, halle, stand,ort from vortraege "
                + searchStm + " order by beginn, s_order, titel");
    }

    /**
     * Lists the child talks of an internal parent id, optionally restricted to those starting on
     * date.
     */
    public Cursor getTalksByParent(String parentId, String date) {
        String searchStm = "";

        String query = "SELECT id as _id, persistente_id as TALK_ID, * FROM vortraege WHERE parent_id = "
                + parentId;
        if (!TextUtils.isEmpty(date)) {
            searchStm = " AND (date(beginn) like date(" + DatabaseUtils.sqlEscapeString(date) + "))";
            query += searchStm;
        }

        return query(query);
    }

    /**
     * The write path. It runs on the same shared connection as the queries. Empty SQL is ignored;
     * any other statement runs with execSQL and returns no result.
     */
    public synchronized void execute(String query) {
        if (!TextUtils.isEmpty(query)) {
            ensureOpen();
            cipherDatabase.execSQL(query);
        }
    }

    /**
     * Lists press infos joined to their company, on dates matching date as a LIKE pattern, ordered
     * by timestamp. s must be non-null. When it is blank after trimming, the search clause is
     * replaced by the empty string and the WHERE starts with the join condition.
     */
    public Cursor searchPressInfos(String s, String date) {
        s = s.trim();

        String query = "SELECT presseinfos.id as _id, presseinfos.titel as titel, presseinfos.datumzeit as datumzeit, firmen.name as firma FROM presseinfos,firmen WHERE"
                + (!TextUtils.isEmpty(s) ? " (titel LIKE " + DatabaseUtils.sqlEscapeString("%" + s + "%")
                + " OR firma LIKE " + DatabaseUtils.sqlEscapeString("%" + s + "%") + ") AND" : s)
                + " presseinfos.firma_id = firmen.id "
                + "AND date(datumzeit) LIKE " + DatabaseUtils.sqlEscapeString(date) + " ORDER BY datumzeit";

        return query(query);
    }

    /**
     * Returns the stands linked to a company, by internal id, as Hall objects.
     */
    public List getStandsByCompany(String companyId) {
        String sq = "(SELECT stand_id FROM firmen_staende_rel WHERE firmen_staende_rel.firma_id = " + companyId + ")";
        String queryString = "SELECT * FROM staende WHERE staende.id IN " + sq;
        List result = new ArrayList();
        Cursor cursor = query(queryString);
        while (cursor.moveToNext()) {
            result.add(Hall.fromCursor(cursor));
        }
        cursor.close();

        return result;
    }

    /**
     * Binds the product id as a ? parameter rather than splicing it.
     */
    public List getStandsByProduct(String productId) {
        List result = new ArrayList();
        Cursor cursor = rawQuery("SELECT * FROM staende WHERE staende.id IN "
                + "(SELECT stand_id FROM produkte_staende_rel WHERE produkt_id = ?)", productId);
        while (cursor.moveToNext()) {
            result.add(Hall.fromCursor(cursor));
        }
        cursor.close();
        return result;
    }

    /**
     * Counts the rows getCompaniesByTheme would list for the same theme and search, using the same
     * name, hall and stand filter.
     */
    public long countCompaniesByTheme(String id, String search) {
        String s2;
        String theme_stm;
        String searchStr = "";
        String search_stm = "";

        if (!TextUtils.isEmpty(search)) {
            search = search.trim();
        }

        theme_stm = "(Select themen.id from themen where themen.persistente_id = " + id + ")";
        s2 = "(select firmen_themen_rel.firma_id from firmen_themen_rel where firmen_themen_rel.thema_id IN " + theme_stm + ")";
        searchStr = "select count(id) from firmen where firmen.id in " + s2;

        if (!TextUtils.isEmpty(search)) {
            String searchEscaped = DatabaseUtils.sqlEscapeString("%" + search + "%");

            search_stm += " AND (firmen.name LIKE " + searchEscaped + " OR firmen.halle LIKE " +
                    searchEscaped + " OR firmen.stand LIKE " + searchEscaped + ")";
        }

        return queryLong(searchStr + search_stm);
    }

    /**
     * Builds a Hall from the row moveToFirst lands on for this stand id, then closes the cursor.
     */
    public Hall getStandById(String standId) {
        Hall item = null;
        Cursor cStand = query("SELECT * FROM staende WHERE staende.id = " + standId);
        cStand.moveToFirst();
        item = Hall.fromCursor(cStand);
        cStand.close();

        return item;
    }

    /**
     * Counts the products that getProductsByThemeSearch would return, matching the search against
     * title or s_order.
     */
    public long countProductsByTheme(String id, String search) {
        String productSq = "(SELECT id FROM themen WHERE persistente_id = " + id + ")";
        String subquery = "(SELECT produkt_id FROM produkte_themen_rel WHERE thema_id IN " + productSq + ")";

        String searchStr = "SELECT count(id) FROM produkte WHERE id IN " + subquery;

        if (!TextUtils.isEmpty(search)) {
            search = search.trim();
        }

        if (!TextUtils.isEmpty(search)) {
            String searchSq = DatabaseUtils.sqlEscapeString("%" + search + "%");
            searchStr += " AND (titel like " + searchSq + " OR s_order like " + searchSq + ")";
        }

        return queryLong(searchStr);
    }

    /**
     * mapId is escaped as a quoted string. Returns the LAGEPLANVERWEIS value, or null when no map
     * matches.
     */
    public String getMapLayoutRef(String mapId) {
        String result = null;
        Cursor c = query("select karten.LAGEPLANVERWEIS from KARTEN where karten.id = " + DatabaseUtils.sqlEscapeString(mapId));
        if (c.moveToFirst()) {
            result = AppUtils.getStringColumn(c, "LAGEPLANVERWEIS");
        }
        c.close();
        return result;
    }

    /**
     * Counts a theme's talks with the same title or place filter as getTalksByTheme but without
     * its day filter. filterStr must be non-null.
     */
    public long countTalksByTheme(String theme, String filterStr) {
        String search_stm = "";
        filterStr = filterStr.trim();

        String theme_stm = "(Select themen.id from themen where themen.persistente_id = " + theme + ")";
        String talks_stm = "(select vortraege_themen_rel.vortrag_id from vortraege_themen_rel where vortraege_themen_rel.thema_id IN " + theme_stm + ")";
        String query = "select count(*) from vortraege where vortraege.id in " + talks_stm;

        if (!TextUtils.isEmpty(filterStr)) {
            String filterTmp = DatabaseUtils.sqlEscapeString("%" + filterStr + "%");
            search_stm += " AND (vortraege.titel LIKE " + filterTmp
                    + " OR vortraege.ort like " + filterTmp + ")";
        }

        return queryLong(query + search_stm);
    }

    /**
     * Returns an empty string, not null, when no map matches the id.
     */
    public String getMapName(String id) {
        String result = "";

        Cursor cursor = query("select karten.NAME from KARTEN where karten.id = "
                + DatabaseUtils.sqlEscapeString(id));
        if (cursor.moveToFirst()) {
            result = AppUtils.getStringColumn(cursor, "NAME");
        }
        cursor.close();
        return result;
    }

    /**
     * Returns -1 when elementId is empty or no element matches; otherwise the id of the map
     * containing that element.
     */
    public int getMapIdOfElement(String elementId) {
        int result = -1;

        if (!TextUtils.isEmpty(elementId)) {
            Cursor cKartenElement = query("SELECT karten_id FROM kartenelemente WHERE id = "
                    + elementId);
            if (cKartenElement.moveToFirst()) {
                result = cKartenElement.getInt(0);
            }
        }

        return result;
    }

    /**
     * Lists a company's products keyed by persistent id, optionally filtered by a title substring,
     * in s_order order.
     */
    public Cursor getProductsByCompanySearch(String id, String search) {
        if (!TextUtils.isEmpty(search)) {
            search = search.trim();
        }
        String search_stm = "";

        if (!TextUtils.isEmpty(search)) {
            search_stm = " AND titel LIKE " + DatabaseUtils.sqlEscapeString("%" + search + "%");
        }

        return query("select persistente_id as _id ,* from Produkte where firma_id = " + id + search_stm + " order by s_order");
    }

    /**
     * Lists a theme's products by persistent theme id, with the persistent id also exposed as
     * PRODUCT_ID. The optional search matches title or s_order.
     */
    public Cursor getProductsByThemeSearch(String id, String search) {
        String productSq = "(SELECT id FROM themen WHERE persistente_id = " + id + ")";
        String subquery = "(SELECT produkt_id FROM produkte_themen_rel WHERE thema_id IN "
                + productSq + ")";

        String searchStr = "SELECT id as _id, persistente_id as PRODUCT_ID, * FROM "
                + "produkte WHERE id IN " + subquery;

        if (!TextUtils.isEmpty(search)) {
            search = search.trim();
        }

        if (!TextUtils.isEmpty(search)) {
            String searchSq = DatabaseUtils.sqlEscapeString("%" + search + "%");
            searchStr += " AND (titel like " + searchSq + " OR s_order like " + searchSq + ")";
        }

        return query(searchStr);
    }

    /**
     * Returns null when the map does not exist or when reading the rotation column as a float
     * throws.
     */
    public Float getRotation(String id) {
        Float result = null;

        Cursor cursor = query("SELECT rotation FROM karten WHERE id = " + id);

        if (cursor.moveToFirst()) {
            try {
                result = cursor.getFloat(0);
            } catch (Exception ex) {
            }
        }

        cursor.close();
        return result;
    }

    /**
     * Both filters are prefix matches: the hall must start with filterStr and the stand name with
     * displayName. Only stands placed on a map are listed.
     */
    public Cursor getStandsByHallAndName(String filterStr, String displayName) {
        return query("SELECT name, id as _id FROM staende where id IN (SELECT stand_id from staende_kartenelemente_rel) AND HALLE like "
                + DatabaseUtils.sqlEscapeString(filterStr + "%") + " AND name LIKE "
                + DatabaseUtils.sqlEscapeString(displayName + "%") + " order by name");
    }

    /**
     * Returns null when mapId is empty or the map does not exist. The theme map methods compare
     * the result with "-1" to detect the top-level map.
     */
    public String getParentElementId(String mapId) {
        String result = null;

        String query = "SELECT parent_element_id FROM karten WHERE id = " + mapId;

        Cursor cursor = null;

        if (!TextUtils.isEmpty(mapId)) {
            cursor = query(query);
        }

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            result = cursor.getString(0);
        }

        return result;
    }
}
