/*
 * Shows press infos grouped by date, one titled section per date that has matches, and opens an
 * info link with tracking when a row is tapped. queryCursor runs one search per press date and
 * keeps only the results that have rows, each with a localized date title. It merges them into the
 * fragment's cursor, with a one-row separator cursor ahead of each section. onPreloadSuccess hands
 * the section cursors and titles to the date adapter.
 */
package de.teldatix.android.eyeguidecf.indexlist;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.adapter.DateCursorAdapter;
import de.teldatix.android.eyeguidecf.adapter.SectionCursorAdapter;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateListFragment extends IndexableListFragment {

	/**
	 * Press dates must arrive as yyyy-MM-dd strings for their section titles to be built.
	 */
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected boolean usesIndexBar() {
		return true;
	}

	@Override
	protected Cursor queryCursor(String search) {
		List<Cursor> cursorList = new ArrayList<Cursor>();
		List<String> titleList = new ArrayList<String>();

		String[] dates = ContentDatabaseManager.INSTANCE.getPressDates();

		// Stays true unless some date has at least one match; the base class then hides the list
		// and shows the empty text.
		clickDisabled = true;
		for (String date : dates) {

			Cursor pressCursor = ContentDatabaseManager.INSTANCE.searchPressInfos(search, date);
			if (pressCursor.getCount() > 0) {
				clickDisabled = false;

				cursorList.add(pressCursor);

				try {
					Date displays = dateFormat.parse(date);
					titleList.add(AppUtils.formatLocalDate(displays, true));
				} catch (Exception e) {
					// A date that fails to parse keeps its cursor but adds no title, so titles and
					// cursors differ in count and the merge below falls back to sections without
					// separators.
					AppLogger.logClassError(DateListFragment.class, e);
				}
			} else {
				// Cursors with no rows are not kept in cursors, so onHide would not reach them;
				// they are closed here instead.
				pressCursor.close();
			}
		}

		cursors = new Cursor[cursorList.size()];
		cursorList.toArray(cursors);

		separatorTitles = new String[titleList.size()];
		titleList.toArray(separatorTitles);

		Cursor newCursor = null;

		if (cursors.length > 0) {

			// add separator into merge cursor
			if (cursors.length == separatorTitles.length) {
				int separatorTitleIndex = 0;
				// Worked example: two dates titled T0 and T1 give [sep T0, rows of date 0, sep T1,
				// rows of date 1], an array of length 4.
				Cursor[] separatedCursors = new Cursor[cursors.length * 2];

				for (int i = 0; i < separatedCursors.length; i = i + 2) {
					MatrixCursor titleRow = new MatrixCursor(new String[] { "_id", "separator_title" });
					titleRow.addRow(new String[] { "1", separatorTitles[separatorTitleIndex] });
					separatedCursors[i] = titleRow;
					separatedCursors[i + 1] = cursors[separatorTitleIndex];

					separatorTitleIndex++;
				}

				newCursor = new MergeCursor(separatedCursors);
			} else {
				newCursor = new MergeCursor(cursors);
			}
		}

		cursor = newCursor;

		return cursor;
	}

	@Override
	protected void onPreloadSuccess() {
		adapter = new DateCursorAdapter(getActivity(), cursors, separatorTitles);
	}

	@Override
	protected void readArguments() {		
	}

	@Override
	protected void updateMenu() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter instanceof SectionCursorAdapter) {
			SectionCursorAdapter sectionCursorAdapter = (SectionCursorAdapter) adapter;
			sectionCursorAdapter.setHighlightedPosition(position);
			listView.invalidateViews();
		}

		cursor.moveToPosition(position);

		if (!listener.isAtRoot()) {
			listener.openParcelable(listView.onSaveInstanceState());

			// move to the clicked row again after saving the list state
			cursor.moveToPosition(position);
		}

		// Position indexes the merged cursor, so separator rows take up positions too.
		String newDetailId = AppUtils.getStringColumn(cursor, "_id");

		Uri uri = IntentFactory.infoUri(newDetailId);
		listener.openLinkWithTracking(uri, false, true);
	}

}
