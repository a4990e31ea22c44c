/*
 * Runs one SearchListFragment search on an AsyncTask and binds the results to the fragment's list.
 * doInBackground builds the escaped '%term%' pattern, looks up note ids, takes the category's SQL
 * from the fragment's builders and stores the cursor in the fragment. onPostExecute counts the
 * rows, wraps them in a TypedCursorAdapter and sets either that adapter or a one-row no-result
 * message. All state passes through the fragment's cursor, count, searchTerm and resultAdapter
 * fields.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapter.TypedCursorAdapter;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;

class SearchTask extends AsyncTask
{
    final SearchListFragment fragment;
    /**
     * Sort column passed to TypedCursorAdapter. It is "titel" by default and "beginn" for talks,
     * matching the talk query's ORDER BY.
     */
    String sortColumn;
    
    SearchTask(SearchListFragment searchListFragment)
    {
        super();
        fragment = searchListFragment;
    }

    protected Void runSearch(String... terms)
    {
        String term = terms[0];
        // As in countResults, a non-empty dateFilter lets the search run without a query.
        if (!TextUtils.isEmpty(term) && term.length() >= 0 || !TextUtils.isEmpty(fragment.dateFilter))
        {
            String trimmed = term.trim();
            fragment.searchTerm = trimmed;
            sortColumn = "titel";
            String pattern = DatabaseUtils.sqlEscapeString((new StringBuilder()).append("%").append(trimmed).append("%").toString());
            String noteIds = fragment.findNoteEntityIds(pattern, fragment.contentType.ordinal());
            String sql;
            switch (fragment.contentType)
            {
            case THEME:
                sql = fragment.buildThemeQuery(pattern);
                break;

            case COMPANY:
                sql = fragment.buildCompanyQuery(pattern, noteIds);
                break;

            case TALK:
                sql = fragment.buildTalkQuery(pattern, noteIds);
                sortColumn = "beginn";
                break;

            case PRODUCT:
                sql = fragment.buildProductQuery(pattern, noteIds);
                break;

            case BOOKMARK:
                // Bookmark and person searches return a cursor directly, so sql stays null for
                // them.
                fragment.cursor = ContentDatabaseManager.INSTANCE.searchHtmlPages(pattern, false);
                sql = null;
                break;

            case PERSON:
                fragment.cursor = ContentDatabaseManager.INSTANCE.searchPersons(pattern);
                sql = null;
                break;

            case BRAND:
                sql = fragment.buildBrandQuery(pattern, noteIds);
                break;

            case INFO:
                sql = fragment.buildInfoQuery(pattern, noteIds);
                break;

            default:
                sql = null;
                break;
            }
            // The built sql runs only when the fragment has no cursor. This relies on onPause or
            // countResults having closed and cleared the previous one.
            if (fragment.cursor == null)
            {
                fragment.cursor = fragment.runQuery(sql);
            }
        }
        return null;
    }

    protected void showResults(Void result)
    {
        if (fragment.cursor != null)
        {
            fragment.count = fragment.cursor.getCount();
            // count and resultAdapter are refreshed only when a cursor came back.
            fragment.resultAdapter = new TypedCursorAdapter(fragment.getActivity(), fragment.cursor, sortColumn, fragment.contentType);
        }
        if (fragment.resultAdapter != null && fragment.resultAdapter.getCount() > 0)
        {
            AppLogger.logInfo("update index");
            fragment.resultAdapter.buildSections();
        } else
        {
            AppLogger.logInfo("no index update");
        }
        // With no rows, the list shows the localized no-result text as one row, without a divider
        // and without click handling.
        if (fragment.cursor == null || fragment.count < 1)
        {
            ArrayAdapter emptyAdapter = new ArrayAdapter(fragment.getActivity().getApplicationContext(), R.layout.text_view, (new String[] {
                fragment.getString(R.string.search_no_result)
            }));
            fragment.listView.setDividerHeight(0);
            fragment.listView.setAdapter(emptyAdapter);
        } else
        {
            fragment.listView.setAdapter(fragment.resultAdapter);
            // Fast scroll is turned on only for at least 20 rows spread over two or more sections.
            if (fragment.count >= 20 && fragment.resultAdapter.getSections().length >= 2)
            {
                fragment.listView.setFastScrollEnabled(true);
            }
            fragment.listView.setOnItemClickListener(fragment);
        }
        // Restores the row last tapped on any search page if this list has that many rows. A
        // stored value that is not a number is logged and ignored.
        String lastPosition = EyeGuideCFApp.getInstance().getPrefString("lastsearchposition");
        if (!TextUtils.isEmpty(lastPosition))
        {
            try
            {
                int position = Integer.valueOf(lastPosition).intValue();
                if (position < fragment.listView.getAdapter().getCount())
                {
                    fragment.listView.setSelection(position);
                }
            }
            catch (NumberFormatException e)
            {
                AppLogger.logException(e);
            }
        }
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        // The raw AsyncTask's parameter array is cast back to String[], and its first element is
        // the query.
        return runSearch((String[])params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // Runs on the UI thread, so all list updates happen here and not in runSearch.
        showResults((Void)result);
    }
}
