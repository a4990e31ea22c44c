/*
 * Shows one category of search hits (themes, companies, talks, products, persons, HTML pages,
 * brands or press infos) as a list and opens the hit the user taps. The build*Query methods turn
 * an SQL-escaped '%term%' pattern into a SELECT for one category. That SELECT is widened by entity
 * ids from matching user notes, which findNoteEntityIds supplies, and runQuery executes it.
 * countResults runs the same query synchronously only to learn the hit count. onResume starts a
 * SearchTask, which fills the cursor, count, searchTerm and resultAdapter fields and binds the
 * list. setArguments must supply the category before either path runs, and onPause and onDestroy
 * release the cursor so the next search starts from null.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapter.TypedCursorAdapter;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.data.model.Company;
import de.teldatix.android.eyeguidecf.data.model.Contact;
import de.teldatix.android.eyeguidecf.data.model.ItemType;
import de.teldatix.android.eyeguidecf.data.model.Talk;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.util.Analytics;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.IntentFactory;
import de.teldatix.android.eyeguidecf.views.IndexableListView;

public class SearchListFragment extends Fragment
    implements AdapterView.OnItemClickListener
{
    /**
     * Current result cursor. SearchTask runs a built query only when this is null, so it must be
     * cleared between searches.
     */
    Cursor cursor;
    /**
     * Hit count of the last search. It keeps its previous value, -1 for a new fragment, when no
     * search ran.
     */
    int count;
    /**
     * Optional date filter. When it is non-empty, a search runs even with an empty query, and talk
     * queries get a BEGINN range from it.
     */
    String dateFilter;
    /**
     * Category of this page, read from the "type" argument. Its ordinal is also the notes.type
     * value searched for.
     */
    ItemType contentType;
    IndexableListView listView;
    protected FragmentListener listener;
    private String query;
    /**
     * Built by SearchTask.showResults over cursor, with the sort column chosen for the category.
     */
    TypedCursorAdapter resultAdapter;
    /**
     * Trimmed search text set by SearchTask. onItemClick passes it into the detail URIs and the
     * analytics calls.
     */
    String searchTerm;
    /**
     * Label from the "name" argument, used by SearchPagerAdapter as the tab title.
     */
    private String title;

    public SearchListFragment()
    {
        // -1 marks a fragment that has not been counted. SearchPagerAdapter keeps only pages whose
        // count is above zero.
        count = -1;
    }

    /**
     * Closes this fragment's cursor; the shared ContentDatabaseManager connection stays open for the
     * sibling pages still querying.
     */
    private void closeCursor()
    {
        if (cursor != null)
        {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Finds user notes whose text contains the term and returns their entity ids as an SQL list
     * such as "(12,7)". It returns null when no id is numeric or the lookup fails. Notes are read
     * through DatabaseManager, not the content database, and are filtered by type, which callers
     * pass as the ItemType ordinal.
     */
    String findNoteEntityIds(String term, int type)
    {
        String ids = null;
        String trimmed = term.trim();
        // A pattern already escaped by sqlEscapeString starts with '% and is used as is. A raw
        // term is wrapped as %term% and escaped here.
        String pattern = !trimmed.startsWith("'%") ? DatabaseUtils.sqlEscapeString((new StringBuilder()).append("%").append(trimmed).append("%").toString()) : trimmed;
        Cursor noteCursor = null;
        try
        {
            String sql = (new StringBuilder()).append("SELECT entity_id  FROM notes WHERE type = ").append(type).append(" AND note LIKE ").append(pattern).toString();
            noteCursor = DatabaseManager.INSTANCE.queryRaw(sql);
            StringBuilder builder = new StringBuilder();
            builder.append("(");
            if (noteCursor != null)
            {
                while (noteCursor.moveToNext())
                {
                    String entityId = AppUtils.getStringColumn(noteCursor, "entity_id");
                    try
                    {
                        // Parsing to int keeps the list numeric before it is pasted into an IN
                        // clause of the content query.
                        int id = Integer.parseInt(entityId);
                        // Puts a comma before every id but the first, so rows "12", "abc", "7"
                        // give "(12,7)".
                        if (!builder.toString().equals("("))
                        {
                            builder.append(",");
                        }
                        builder.append(id);
                    }
                    catch (NumberFormatException e)
                    {
                        // non-numeric ids are skipped
                    }
                }

                noteCursor.close();
            }
            builder.append(")");
            // "()" has length 2, so an empty list yields null, and the builders then leave out the
            // OR _id IN part.
            if (builder.length() > 2)
            {
                ids = builder.toString();
            }
        }
        catch (Exception exception)
        {
            // ids is set only after the loop, so a failure at any point returns null once the
            // cursor is closed.
            if (noteCursor != null)
            {
                noteCursor.close();
            }
            AppLogger.logError(SearchListFragment.class.getName(), exception);
        }
        return ids;
    }

    /**
     * Runs sql on the content database and moves the cursor to its first row. Any exception,
     * including one raised at moveToFirst by a null cursor, is logged instead of thrown, so the
     * caller gets null or whatever cursor was returned.
     */
    Cursor runQuery(String sql)
    {
        Cursor result = null;
        try
        {
            result = ContentDatabaseManager.INSTANCE.query(sql);
            result.moveToFirst();
        }
        catch (Exception exception)
        {
            AppLogger.logError(SearchListFragment.class.getName(), exception);
        }
        return result;
    }

    /**
     * Joins each brand with its company to get halle and stand, and aliases marken.id as brand so
     * onItemClick can recognise brand rows. The whole pattern is matched as one string against
     * marken.name, land, stadt, firma, info and s_order.
     */
    final String buildBrandQuery(String pattern, String noteIds)
    {
        // Matching notes add their brands inside the bracket, so the join condition holds for them
        // too.
        String sql = (new StringBuilder()).append("SELECT *, marken.id as _id, marken.id as brand, marken.name as titel, firmen.halle as halle, firmen.stand as stand FROM marken, firmen WHERE marken.firma_id = firmen.id AND ( marken.name LIKE ").append(pattern).append(" OR marken.land LIKE ").append(pattern).append(" OR marken.stadt LIKE ").append(pattern).append(" OR marken.firma LIKE ").append(pattern).append("OR marken.info LIKE ").append(pattern).append("OR marken.s_order LIKE ").append(pattern).toString();
        String result = sql;
        if (!TextUtils.isEmpty(noteIds))
        {
            result = (new StringBuilder()).append(sql).append(" OR _id IN ").append(noteIds).toString();
        }
        // This bracket closes the OR group opened after the join condition, and the rows are
        // sorted by marken.s_order.
        return (new StringBuilder()).append(result).append(") ORDER BY marken.s_order").toString();
    }

    final String buildCompanyQuery(String pattern, String noteIds)
    {
        String sql = (new StringBuilder()).append("SELECT persistente_id as _id, name as titel, halle,stand, id as company, listenicon, logo FROM FIRMEN WHERE ((FIRMEN.parent_id = '-1' OR FIRMEN.parent_id = '' OR FIRMEN.s_order LIKE '%\u21E2') and (").append(buildLikeClause(new String[] {
            "FIRMEN.name", "FIRMEN.s_order", "FIRMEN.stadt", "FIRMEN.info", "FIRMEN.land"
        }, pattern)).toString();
        String result = sql;
        if (!TextUtils.isEmpty(noteIds))
        {
            result = (new StringBuilder()).append(sql).append(" OR _id IN ").append(noteIds).toString();
        }
        // The two brackets close the inner OR group and then the outer WHERE group, so note ids
        // widen only the search part and not the parent_id filter.
        return (new StringBuilder()).append(result).append("))").toString();
    }

    /**
     * Searches press infos by titel, untertitel, info and logo_captions, treating the pattern as
     * one string, and orders them by datumzeit. Note ids are ORed in at the same level as these
     * LIKE terms, with no enclosing bracket.
     */
    final String buildInfoQuery(String pattern, String noteIds)
    {
        String sql = (new StringBuilder()).append("SELECT *, id as _id, id as info FROM presseinfos WHERE titel LIKE ").append(pattern).append(" OR untertitel LIKE ").append(pattern).append(" OR info LIKE ").append(pattern).append(" OR logo_captions LIKE ").append(pattern).toString();
        String result = sql;
        if (!TextUtils.isEmpty(noteIds))
        {
            result = (new StringBuilder()).append(sql).append(" OR _id IN ").append(noteIds).toString();
        }
        return (new StringBuilder()).append(result).append(" ORDER BY datumzeit").toString();
    }

    /**
     * Matches every search word against produkte.s_order or produkte.info. The note-id alternative
     * is added after the closing bracket, so a product listed in notes is returned even when no
     * word matches. id is aliased as product for onItemClick.
     */
    final String buildProductQuery(String pattern, String noteIds)
    {
        String sql = (new StringBuilder()).append("SELECT persistente_id as _id, titel , halle,stand, id as product FROM produkte WHERE (").append(buildLikeClause(new String[] {
            "produkte.s_order", "produkte.info"
        }, pattern)).append(")").toString();
        String result = sql;
        if (!TextUtils.isEmpty(noteIds))
        {
            result = (new StringBuilder()).append(sql).append(" OR _id IN ").append(noteIds).toString();
        }
        return (new StringBuilder()).append(result).append(" ORDER BY s_order").toString();
    }

    /**
     * Turns an escaped pattern back into plain words and requires each word to match at least one
     * column, with OR across columns and AND across words. For columns {a, b} and "'%red car%'" it
     * yields ( a LIKE '%red%' OR b LIKE '%red%' ) AND ( a LIKE '%car%' OR b LIKE '%car%' ).
     */
    private String buildLikeClause(String columns[], String term)
    {
        StringBuilder builder = new StringBuilder();
        String text = term.trim();
        // Strips the outer '% and %' added by sqlEscapeString and turns doubled quotes back into
        // single ones, so each word can be escaped again on its own. The length check needs at
        // least "'%%'".
        if (text.length() >= 4 && text.startsWith("'%") && text.endsWith("%'"))
        {
            text = text.substring(2, text.length() - 2).replace("''", "'");
        }
        // Runs of spaces collapse before the split. An empty text still yields one empty word,
        // whose LIKE '%%' matches every non-null value.
        String words[] = text.trim().replaceAll(" +", " ").split(" ");
        int i = 0;
        do
        {
            if (i >= words.length)
            {
                break;
            }
            // Each word gets its own %...% wrapping and its own quoting as an SQL string literal.
            words[i] = DatabaseUtils.sqlEscapeString((new StringBuilder()).append("%").append(words[i]).append("%").toString());
            builder.append(" (");
            for (int j = 0; j < columns.length; j++)
            {
                builder.append(" ").append(columns[j]).append(" LIKE ").append(words[i]).append(" ");
                if (j < columns.length - 1)
                {
                    builder.append("OR");
                } else
                {
                    builder.append(" )");
                }
            }

            // AND goes only between words, never after the last one.
            if (i < words.length - 1)
            {
                builder.append(" AND");
            }
            i++;
        } while (true);
        return builder.toString();
    }

    /**
     * Matches every word against vortraege.s_order or vortraege.info, ORs in the note ids, and
     * sorts by beginn ascending. SearchTask uses the same column as its sort column for talks. id
     * is aliased as talk.
     */
    final String buildTalkQuery(String pattern, String noteIds)
    {
        // The optional date filter is added inside the WHERE brackets, directly after the LIKE
        // clause and the matching notes.
        String sql = (new StringBuilder()).append("SELECT persistente_id as _id, titel , halle,stand, id as talk, BEGINN, ENDE, s_order, kategorie, ort FROM vortraege WHERE ((").append(buildLikeClause(new String[] {
            "vortraege.s_order", "vortraege.info"
        }, pattern)).toString();
        String result = sql;
        if (!TextUtils.isEmpty(noteIds))
        {
            result = (new StringBuilder()).append(sql).append(" OR _id IN ").append(noteIds).toString();
        }
        // With an empty dateFilter nothing is inserted between the two closing brackets.
        return (new StringBuilder()).append(result).append(")").append(!TextUtils.isEmpty(dateFilter) ? AppUtils.buildDateRangeSql("BEGINN", dateFilter) : "").append(") ORDER BY beginn asc").toString();
    }

    /**
     * Matches every word against themen.s_order or themen.titel. It keeps only themes with at
     * least one of hat_firmen, hat_vortraege or hat_produkte set and with flags other than 4. No
     * note ids and no ORDER BY are used, and id is aliased as theme for onItemClick.
     */
    final String buildThemeQuery(String pattern)
    {
        return (new StringBuilder()).append("SELECT persistente_id as _id, titel, id as theme FROM themen WHERE (").append(buildLikeClause(new String[] {
            "themen.s_order", "themen.titel"
        }, pattern)).append(" AND (themen.hat_firmen OR themen.hat_vortraege OR themen.hat_produkte) AND themen.flags != 4) ").toString();
    }

    public String getTitle()
    {
        return title;
    }

    // Runs the search once to count the hits; the cursor is closed again afterwards.
    public int countResults()
    {
        // Falls back to the query saved under "lastsearch" when the arguments carried none.
        if (TextUtils.isEmpty(query))
        {
            query = EyeGuideCFApp.getInstance().getPrefString("lastsearch");
        }
        // A non-empty dateFilter alone is enough to search. Otherwise count keeps its earlier
        // value.
        if (!TextUtils.isEmpty(query) && query.length() >= 0 || !TextUtils.isEmpty(dateFilter))
        {
            count = -1;
            // A null query reaches this point only through a dateFilter. It becomes "", whose
            // pattern '%%' matches everything.
            query = query == null ? "" : query.trim();
            String pattern = DatabaseUtils.sqlEscapeString((new StringBuilder()).append("%").append(query).append("%").toString());
            // contentType must already be set by setArguments, and its ordinal is passed to the
            // note lookup as notes.type.
            switch (contentType)
            {
            case THEME:
                cursor = runQuery(buildThemeQuery(pattern));
                break;

            case COMPANY:
                cursor = runQuery(buildCompanyQuery(pattern, findNoteEntityIds(pattern, contentType.ordinal())));
                break;

            case TALK:
                cursor = runQuery(buildTalkQuery(pattern, findNoteEntityIds(pattern, contentType.ordinal())));
                break;

            case PRODUCT:
                cursor = runQuery(buildProductQuery(pattern, findNoteEntityIds(pattern, contentType.ordinal())));
                break;

            case BOOKMARK:
                // No query runs for this category when the HTMLPAGES table is absent.
                if (ContentDatabaseManager.INSTANCE.tableExists("HTMLPAGES"))
                {
                    cursor = ContentDatabaseManager.INSTANCE.searchHtmlPages(pattern, false);
                }
                break;

            case PERSON:
                cursor = ContentDatabaseManager.INSTANCE.searchPersons(pattern);
                break;

            case BRAND:
                cursor = runQuery(buildBrandQuery(pattern, findNoteEntityIds(pattern, contentType.ordinal())));
                break;

            case INFO:
                cursor = runQuery(buildInfoQuery(pattern, findNoteEntityIds(pattern, contentType.ordinal())));
                break;

            default:
                break;
            }
            if (cursor != null)
            {
                count = cursor.getCount();
            }
        }
        closeCursor();
        return count;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        // The inflated root is itself the IndexableListView that SearchTask later fills. -1 and
        // -16777216 are the ARGB values of opaque white and opaque black, used for the background
        // and the one-pixel divider.
        listView = (IndexableListView)inflater.inflate(R.layout.fragment_search_list, container, false);
        listView.setPadding(1, 1, 1, 1);
        listView.setCacheColorHint(-1);
        listView.setBackgroundColor(-1);
        listView.setDivider(new ColorDrawable(-16777216));
        listView.setDividerHeight(1);
        return listView;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must implement FragmentListener, which onItemClick uses to open detail links.
        // Any other host fails with ClassCastException at attach time.
        if (activity instanceof FragmentListener)
        {
            listener = (FragmentListener)activity;
            return;
        } else
        {
            throw new ClassCastException((new StringBuilder()).append(activity.toString()).append(" must implemenet EyeGuideCFFragment.EgcfFragmentListener").toString());
        }
    }

    @Override
    public void setArguments(Bundle bundle)
    {
        // Reads the arguments at once instead of in onCreate, so SearchPagerAdapter can call
        // countResults on a fragment that is not yet attached. "type" indexes ItemType.values(),
        // and a missing key reads as 0, the first constant.
        super.setArguments(bundle);
        if (bundle != null)
        {
            contentType = ItemType.values()[bundle.getInt("type")];
            title = bundle.getString("name");
            query = bundle.getString("query");
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View itemView, int position, long id)
    {
        // The adapter is a cursor adapter here, because the click listener is registered only when
        // results exist. The no-result ArrayAdapter gets no listener.
        Cursor resultCursor = ((CursorAdapter)listView.getAdapter()).getCursor();
        resultCursor.moveToPosition(position);
        // The position is stored in a single preference, and SearchTask.showResults reselects it
        // on any search page whose list is long enough.
        EyeGuideCFApp.getInstance().setPref("lastsearchposition", Integer.toString(position));
        Uri uri = null;
        String persistentId = AppUtils.getStringColumn(resultCursor, "_id");
        // The kind of row is recognised by the marker alias its query selected. Order matters: the
        // brand query selects * from marken and firmen, which includes marken.info, so brand is
        // tested before info.
        if (AppUtils.getColumnIndexIgnoreCase(resultCursor, "company") > -1)
        {
            uri = IntentFactory.companyWordUri(persistentId, searchTerm);
            Company company = ContentDatabaseManager.INSTANCE.getCompanyByPersistentId(persistentId);
            Analytics.getInstance().track(company, searchTerm);
        } else if (AppUtils.getColumnIndexIgnoreCase(resultCursor, "talk") > -1)
        {
            Talk talk = ContentDatabaseManager.INSTANCE.getTalkByPersistentId(persistentId);
            Analytics.getInstance().track(talk, searchTerm);
            uri = IntentFactory.talkWordUri(persistentId, searchTerm);
        } else if (AppUtils.getColumnIndexIgnoreCase(resultCursor, "product") > -1)
        {
            uri = IntentFactory.productWordUri(persistentId, searchTerm);
        } else if (AppUtils.getColumnIndexIgnoreCase(resultCursor, "theme") > -1)
        {
            // A theme with talks opens its talk list, and any other theme opens its company list.
            if (ContentDatabaseManager.INSTANCE.getThemeByPersistentId(persistentId).hasTalks())
            {
                uri = IntentFactory.persistentIdUri(persistentId, EyeGuideCFApp.getInstance().uriHostThemesTalks);
            } else
            {
                uri = IntentFactory.persistentIdUri(persistentId, EyeGuideCFApp.getInstance().uriHostThemesCompanies);
            }
        } else if (AppUtils.getColumnIndexIgnoreCase(resultCursor, "url") > -1)
        {
            try
            {
                // Only company, talk, url and person hits are reported to Analytics. A failure
                // here is logged, so navigation still happens.
                Analytics.getInstance().track(AppUtils.getStringColumn(resultCursor, "url"), AppUtils.getStringColumn(resultCursor, "titel"), searchTerm);
            }
            catch (Exception exception)
            {
                AppLogger.logException(exception);
            }
            // The page opens with a caption made of the localized result text and the term in
            // quotes.
            uri = IntentFactory.abstractUri(AppUtils.getStringColumn(resultCursor, "url"), (new StringBuilder()).append(getString(R.string.search_result_displayed_text)).append(" \"").append(searchTerm).append("\"").toString(), searchTerm);
        } else if (AppUtils.getColumnIndexIgnoreCase(resultCursor, "person") > -1)
        {
            uri = IntentFactory.personUri(persistentId);
            Contact person = ContentDatabaseManager.INSTANCE.getPersonByPersistentId(persistentId);
            Analytics.getInstance().track(person, searchTerm);
        } else if (AppUtils.getColumnIndexIgnoreCase(resultCursor, "brand") > -1)
        {
            uri = IntentFactory.brandWordUri(persistentId, searchTerm);
        } else if (AppUtils.getColumnIndexIgnoreCase(resultCursor, "info") > -1)
        {
            uri = IntentFactory.infoWordUri(persistentId, searchTerm);
        }
        // A row with no known marker column gives no uri and no navigation.
        if (uri != null)
        {
            listener.openLink(uri, false);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Closing also sets cursor to null, which SearchTask needs in order to run a fresh query
        // on the next onResume.
        closeCursor();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Same fallback to the last saved search as in countResults.
        if (TextUtils.isEmpty(query))
        {
            query = EyeGuideCFApp.getInstance().getPrefString("lastsearch");
        }
        // Each resume starts a new background search, and with no query at all the list stays
        // unbound.
        if (!TextUtils.isEmpty(query))
        {
            (new SearchTask(this)).execute(new String[] {
                query
            });
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AppLogger.logInfo((new StringBuilder()).append("SearchListFragment ").append(title).append(" onDestroy").toString());
        closeCursor();
    }
}
