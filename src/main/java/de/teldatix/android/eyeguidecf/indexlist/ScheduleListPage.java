/*
 * Lists talks as day sections, or upcoming talks together with calendar events matching the search
 * text, depending on the URI query parameters read in readArguments. queryCursor fills the
 * cursors, titles and upcomingOnly fields; onPreloadSuccess builds its adapter from them, so it
 * must run after a query. Sections get separator rows in the same way as in BrowseListPage, and a
 * click opens the talk whose PERSISTENTE_ID is in the clicked row.
 */
package de.teldatix.android.eyeguidecf.indexlist;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.view.View;
import android.widget.AdapterView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapter.SectionCursorAdapter;
import de.teldatix.android.eyeguidecf.adapter.SectionedCursorAdapter;
import de.teldatix.android.eyeguidecf.adapter.SortMode;
import de.teldatix.android.eyeguidecf.adapter.TalkCursorAdapter;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists talks grouped by day, optionally filtered by the query parameters of
 * the URI given as argument, or only the upcoming talks together with
 * matching calendar events.
 */
public class ScheduleListPage extends IndexableListFragment {

	/**
	 * Device date format, created in upcoming mode only when a next talk date has to be shown.
	 */
	private DateFormat timeFormat;

    /**
     * Filled from the at-stand URI parameter; in day mode it comes first among the filters, and
     * the others are ignored when it is set.
     */
    private String themeFilter;

	/**
	 * Filled from the hall-name parameter; used only when themeFilter is null.
	 */
	private String companyFilter;

	/**
	 * Filled from the date parameter. The value "upcoming" switches queryCursor to upcoming mode;
	 * any other value is passed to the date-range query.
	 */
	private String timeFilter;

	/**
	 * Reset and set in each queryCursor call; it decides whether onPreloadSuccess uses the merged
	 * cursor or the sections.
	 */
	private boolean upcomingOnly;

	/**
	 * Filled from the parent-id parameter and used only when no other filter is set; that query
	 * does not apply the search text.
	 */
	private String talkFilter;

	@Override
	protected void onPreloadSuccess() {
		// In upcoming mode talks and calendar events are shown in one list, without separator
		// titles.
		if (upcomingOnly)
			adapter = new TalkCursorAdapter(getActivity(), cursor, "BEGINN");
		else
			adapter = new TalkCursorAdapter(getActivity(), cursors, separatorTitles,
					"BEGINN");

		if (adapter instanceof SectionedCursorAdapter) {
			((SectionedCursorAdapter) adapter)
					.setSortMode(SortMode.SORT_TIME);
		}
	}

	/**
	 * With no URI, only the stand and hall filters are cleared; timeFilter and talkFilter keep
	 * their previous values.
	 */
	@Override
	protected void readArguments() {

		if (uri != null) {
			themeFilter = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamAtStand);
			companyFilter = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamHallName);
			timeFilter = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamDate);
			talkFilter = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamParentId);
		} else {
			themeFilter = null;
			companyFilter = null;
		}
	}

	@Override
	protected boolean usesIndexBar() {
		return true;
	}

	@Override
	protected void updateMenu() {}

	/**
	 * clickDisabled starts true and is cleared once a section with rows is added, so an empty
	 * result cannot be clicked.
	 */
	@Override
	protected Cursor queryCursor(String filter) {

		ArrayList<Cursor> cursors = new ArrayList<Cursor>();
		ArrayList<String> titles = new ArrayList<String>();

		Cursor dateCursor;
		Cursor itemsCursor;
		Cursor eventCursor;
        AppLogger.logInfo("filter " + filter);

		clickDisabled = true;
		upcomingOnly = false;
		if (timeFilter != null && timeFilter.equals("upcoming")) {
			// return upcoming only
			upcomingOnly = true;
			// Current time at minute precision, matching the format that parseMinuteTimestamp
			// reads. The two float strings, "0.16666667" and "0.010416667", are passed unchanged
			// to both talk queries below.
			String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm")
					.format(new Date());
			itemsCursor = ContentDatabaseManager.INSTANCE.getTalksByDay(filter,
					timestamp, Float.toString(10 / 60f),
					Float.toString(1 / 96f));

			DatabaseManager.INSTANCE.syncCalendarEvents(getActivity());
			eventCursor = DatabaseManager.INSTANCE.queryEventsByTitle(filter);

			// With no upcoming talks, a message is posted to the empty text: the next talk date
			// replaces "$(DATE)", and the raw value stays if it cannot be parsed. If there is no
			// next date, the over message is posted instead.
			if (itemsCursor.getCount() == 0) {
				// no upcoming events
				dateCursor = ContentDatabaseManager.INSTANCE.getTalkDates(filter,
						timestamp, Float.toString(10 / 60f),
						Float.toString(1 / 96f));

				String msgFormat = getString(R.string.whats_next_top) + "\n\n";
				if (dateCursor.getCount() > 0) {
					String msg = getString(R.string.whats_next_exist);
					String dateString = AppUtils.getStringColumn(dateCursor, "beginn");
					timeFormat = android.text.format.DateFormat.getDateFormat(getActivity());
				    try{
				    	Date nextDate = AppUtils.parseMinuteTimestamp(dateString);
				    	dateString = timeFormat.format(nextDate);
				    }catch(Exception e){
						AppLogger.logException(e);
					}
					msg = msg.replace("$(DATE)", dateString);
					postText(handler, emptyText, msgFormat + msg);
				} else {
					postText(handler, emptyText, msgFormat + getString(R.string.whats_next_over));
				}
				dateCursor.close();
			} else {
				clickDisabled = false;
			}
			// The talk cursor is added even when empty. With events present there are two sections
			// and no titles, so the merge below skips separators.
			cursors.add(itemsCursor);
			if (eventCursor.getCount() > 0) {
				AppLogger.logInfo("calendar events " + eventCursor.getCount());
				clickDisabled = false;
				cursors.add(eventCursor);
			} else {
				eventCursor.close();
			}
		} else {

			dateCursor = ContentDatabaseManager.INSTANCE.getTalkDays();
			if (dateCursor != null) {
				// One query per talk day, using only the first filter that is set, in this order:
				// stand, hall, date range, parent.
				do {
					if (themeFilter != null) {
						itemsCursor = ContentDatabaseManager.INSTANCE
								.getTalksByStandFiltered(themeFilter, filter,
										dateCursor.getString(0));
					} else if (companyFilter != null) {
						itemsCursor = ContentDatabaseManager.INSTANCE.getTalksByHall(
								companyFilter, filter, dateCursor.getString(0));
					} else if (timeFilter != null) {
						itemsCursor = ContentDatabaseManager.INSTANCE
								.getTalksByDateRange(timeFilter, filter,
										dateCursor.getString(0));
					} else if (talkFilter != null) {
						itemsCursor = ContentDatabaseManager.INSTANCE
								.getTalksByParent(talkFilter,
										dateCursor.getString(0));
					} else {
						itemsCursor = ContentDatabaseManager.INSTANCE.queryTalks(
								filter, dateCursor.getString(0));
					}

					// Days without talks are closed and skipped. A title is added only when the
					// date parses, so a failure leaves the lists unequal and drops the separators.
					if (itemsCursor.getCount() > 0) {
						clickDisabled = false;
						cursors.add(itemsCursor);
						try {
							Date date = AppUtils.parseMinuteTimestamp(
									dateCursor.getString(0));
							titles.add(AppUtils.formatLocalDate(date, true));
						} catch (Exception e) {
							AppLogger.logClassError(ScheduleListPage.class, e);
						}
					} else {
						itemsCursor.close();
					}
				} while (dateCursor.moveToNext());

				dateCursor.close();
			}
		}

		// copy cursors
		this.cursors = new Cursor[cursors.size()];
		cursors.toArray(this.cursors);
		this.separatorTitles = new String[titles.size()];
		titles.toArray(this.separatorTitles);

		Cursor bigCursor = null;
		if (this.cursors.length == 1) {
			bigCursor = new MergeCursor(this.cursors);
		} else if (this.cursors.length > 1) {

			// Same interleaving as in BrowseListPage: two days give sep, day1, sep, day2.
			if (this.cursors.length == this.separatorTitles.length) {

				Cursor[] combined = new Cursor[this.cursors.length * 2];

				int separatorCounter = 0;
				for (int i = 0; i < combined.length; i += 2) {
					combined[i] = new MatrixCursor(new String[] { "_id",
							"separator_title" });
					((MatrixCursor) combined[i]).addRow(new String[] { "1",
							this.separatorTitles[separatorCounter] });
					combined[i + 1] = this.cursors[separatorCounter];
					separatorCounter++;
				}

				bigCursor = new MergeCursor(combined);
			} else {

				bigCursor = new MergeCursor(this.cursors);

			}
		}

		this.cursor = bigCursor;
		return cursor;
	}

	/**
	 * Highlights the clicked row when the adapter is a SectionCursorAdapter and redraws it. Then,
	 * as in BrowseListPage, it saves the list state below the root and opens the talk by the
	 * PERSISTENTE_ID of the row the cursor has moved to.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (adapter instanceof SectionCursorAdapter) {
			((SectionCursorAdapter) adapter).setHighlightedPosition(position);
			listView.invalidateViews();
		}

		cursor.moveToPosition(position);

		if (!listener.isAtRoot()) {
			listener.openParcelable(listView.onSaveInstanceState());
			cursor.moveToPosition(position);
		}

		listener.openLink(
				IntentFactory.talkUri(AppUtils.getStringColumn(cursor,
						"PERSISTENTE_ID")), false);
	}

}
