/*
 * Lists companies, optionally limited by a hall, booth, company or product id taken from the uri,
 * and lets the user sort by name or by hall through two menu items. queryCursor picks a filtered
 * query. For the unfiltered list it builds one cursor per letter or per hall and merges them with
 * separator rows. onPreloadSuccess builds a company adapter over the sections or over the single
 * cursor. Switching the sort stores the choice as a preference, releases the data and runs a new
 * preload, which reads the preference back. Tapping a row opens the company's detail link.
 */
package de.teldatix.android.eyeguidecf.indexlist;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapter.CompanyAdapter;
import de.teldatix.android.eyeguidecf.adapter.SectionCursorAdapter;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.UniqueItem;
import de.teldatix.android.eyeguidecf.fragments.PreloadTask;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

import java.util.ArrayList;
import java.util.List;

public class SortableListFragment extends IndexableListFragment {
	/**
	 * Created lazily by updateMenu; they stay null until the menu is first updated.
	 */
	private UniqueItem nameSortItem;
	private UniqueItem hallSortItem;

	private String filterHallId;
	private String filterBoothId;
	private String filterCompanyId;
	private String filterProductId;

	/**
	 * Row count of the last query, merged separator rows included; updateMenu enables sorting only
	 * when it is above minEntries.
	 */
	private int resultCount = 0;

	private static boolean debugLog = true;

	/**
	 * Row last tapped, or -1; it is applied again as the highlight when a new adapter is built
	 * after a sort change.
	 */
	protected int selectedPosition = -1;

	@Override
	protected void onHide() {
		// Both sort items are shown disabled while the data is released.
		super.onHide();
		if (nameSortItem != null) {
			nameSortItem.setEnabled(false);
			listener.showItem(nameSortItem);
		}
		if (hallSortItem != null) {
			hallSortItem.setEnabled(false);
			listener.showItem(hallSortItem);
		}
	}

	@Override
	protected boolean usesIndexBar() {
		return true;
	}

	@Override
	protected Cursor queryCursor(String search) {
		if (debugLog) {
			AppLogger.logInfo("getList " + search);
		}
		Cursor newCursor = null;
		List<Cursor> cursorList = new ArrayList<Cursor>();
		List<String> titleList = new ArrayList<String>();

		// The filters are checked in this order and only the first non-null one is used; each has
		// a name-sorted and a hall-sorted query, and with neither flag set the result is null.
		if (filterHallId != null) {
			if (sortByName) {
				newCursor = ContentDatabaseManager.INSTANCE.getCompaniesByHallSearch(filterHallId, search);
			} else if (sortByHall) {
				newCursor = ContentDatabaseManager.INSTANCE.getCompaniesByHallWithSearch(filterHallId, search);
			} else {
				newCursor = null;
			}
		} else if (filterBoothId != null) {
			if (sortByName) {
				newCursor = ContentDatabaseManager.INSTANCE.getCompaniesByStandSorted(filterBoothId, search);
			} else if (sortByHall) {
				newCursor = ContentDatabaseManager.INSTANCE.getCompaniesOfStandWithSearch(filterBoothId, search);
			} else {
				newCursor = null;
			}
		} else if (filterCompanyId != null) {
			if (sortByName) {
				newCursor = ContentDatabaseManager.INSTANCE.getCompaniesByHall(filterCompanyId, search);
			} else if (sortByHall) {
				newCursor = ContentDatabaseManager.INSTANCE.getCompaniesByHallAndSearch(filterCompanyId, search);
			} else {
				newCursor = null;
			}
		} else if (filterProductId != null) {
			if (sortByName) {
				newCursor = ContentDatabaseManager.INSTANCE.getCompaniesByParentSorted(filterProductId, search);
			} else if (sortByHall) {
				newCursor = ContentDatabaseManager.INSTANCE.getCompaniesByParentAndSearch(filterProductId, search);
			} else {
				newCursor = null;
			}
		} else {
			if (sortByName) {
				if (debugLog)
					AppLogger.logInfo("sort Name");
				// One section per letter that has matches; for titles A and B the loop calls
				// getCompaniesByLetterSearch twice, and cursors holds the two cursors in title
				// order.
				separatorTitles = ContentDatabaseManager.INSTANCE.getLetterIndex(search);

				cursors = new Cursor[separatorTitles.length];

				for (int idx = 0; idx < separatorTitles.length; idx++) {
					Cursor c = ContentDatabaseManager.INSTANCE.getCompaniesByLetterSearch(separatorTitles[idx], search);
					cursors[idx] = c;
				}

			} else if (sortByHall) {
				if (debugLog)
					AppLogger.logInfo("sort Hall");
				Cursor cNull = ContentDatabaseManager.INSTANCE.getCompaniesWithoutStand(search);

				titleList.addAll(ContentDatabaseManager.INSTANCE.getHallsBySearch(search));

				for (String hallId : titleList) {
					cursorList.add(ContentDatabaseManager.INSTANCE.getCompanyLocationsByHall(hallId, search));
				}

				// The no-booth section goes first, under its own title, only when it has rows.
				if (cNull.getCount() > 0) {
					titleList.add(0, getString(R.string.separator_no_booth));
					cursorList.add(0, cNull);
				}

				cursors = new Cursor[cursorList.size()];
				cursorList.toArray(cursors);

				separatorTitles = new String[titleList.size()];
				titleList.toArray(separatorTitles);
			}
		}

		// A single section is shown without a separator.
		if (cursors != null && cursors.length == 1) {
			newCursor = new MergeCursor(cursors);
		} else if (cursors != null && cursors.length > 1) {

			// add separator into merge cursor
			if (cursors.length == separatorTitles.length) {
				int separatorTitleIndex = 0;
				// Two slots per section: titles A and B give [sep A, rows A, sep B, rows B], each
				// separator a one-row cursor with _id 1.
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
				// If the counts differ, the sections are merged without separators.
				newCursor = new MergeCursor(cursors);
			}
		}

		if (newCursor != null) {
			resultCount = newCursor.getCount();
		} else {
			resultCount = 0;
		}

		if (debugLog) {
			AppLogger.logInfo("count " + resultCount);
		}

		cursor = newCursor;

		return cursor;
	}

	@Override
	protected void onPreloadSuccess() {
		// Section adapters take the cursors and titles. The single-cursor form is used when no
		// sections were built, and its hall sort keys on SO_HALLE instead of HALLE.
		if (cursors != null && cursors.length > 0) {
			if (sortByName) {
				adapter = new CompanyAdapter(getActivity(), cursors, separatorTitles, "S_ORDER");
			} else if (sortByHall) {
				adapter = new CompanyAdapter(getActivity(), cursors, separatorTitles, "HALLE");
			}
		} else {
			if (sortByName) {
				adapter = new CompanyAdapter(getActivity(), cursor, "S_ORDER");
			} else if (sortByHall) {
				adapter = new CompanyAdapter(getActivity(), cursor, "SO_HALLE");
			}
		}

		if (adapter != null && adapter instanceof SectionCursorAdapter) {
			if (selectedPosition > -1) {
				((SectionCursorAdapter) adapter).setHighlightedPosition(selectedPosition);
			}
		}
	}

	@Override
	protected void readArguments() {
		if (uri != null) {
			filterHallId = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamMapId);
			filterBoothId = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamAtStand);
			filterCompanyId = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamInHall);
			filterProductId = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamParentId);
		}
		processUri(uri);
	}

	@Override
	protected void updateMenu() {
		if (nameSortItem == null) {
			nameSortItem = new UniqueItem(R.id.default_menu_sort_name, true, instanceId, "sortName");
		}

		if (hallSortItem == null) {
			hallSortItem = new UniqueItem(R.id.default_menu_sort_hall, true, instanceId, "sortHall");
		}

		// With minEntries at 1, two or more rows enable the other sort order and disable the
		// active one; fewer rows disable both.
		if (resultCount > minEntries) {
			if (sortByName) {
				nameSortItem.setEnabled(false);
				hallSortItem.setEnabled(true);
			} else if (sortByHall) {
				nameSortItem.setEnabled(true);
				hallSortItem.setEnabled(false);
			}
		} else {
			nameSortItem.setEnabled(false);
			hallSortItem.setEnabled(false);
		}

		listener.showItem(nameSortItem);
		listener.showItem(hallSortItem);
	}

	@Override
	public void setupMenu(Menu menu) {
		updateMenu();
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		boolean handled = false;
		boolean updateData = false;

		// Choosing the sort that is already active returns true without reloading.
		if (item.getItemId() == R.id.default_menu_sort_name) {
			if (!sortByName) {
				sortByName = true;
				EyeGuideCFApp.getInstance().setPref("lastSortOrder", "sortName");
				updateData = true;
			}
			sortByHall = false;
			handled = true;

		} else if (item.getItemId() == R.id.default_menu_sort_hall) {
			if (!sortByHall) {
				sortByHall = true;
				EyeGuideCFApp.getInstance().setPref("lastSortOrder", "sortHall");
				updateData = true;
			}
			sortByName = false;
			handled = true;
		}

		if (updateData) {
			// Before reloading, a dialog with id 1 is shown and onHide closes the cursors and
			// nulls the adapter; any exception it throws is dropped. The null adapter is what
			// makes the new PreloadTask query again with the stored sort order.
			getActivity().showDialog(1);

			try {
				onHide();				
			} catch (Exception e) {
			}

			PreloadTask task = new PreloadTask(this);
			task.execute();
			updateMenu();
		}

		return handled;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
		if (adapter instanceof SectionCursorAdapter) {
			SectionCursorAdapter sectionCursorAdapter = (SectionCursorAdapter) adapter;
			sectionCursorAdapter.setHighlightedPosition(position);
			// Remembered so onPreloadSuccess can restore the highlight after a sort change.
			selectedPosition = position;
			listView.invalidateViews();
		}

		cursor.moveToPosition(position);

		// The id is read and the uri built before the list state is saved, so the later move back
		// only restores the cursor position.
		String newDetailId = AppUtils.getStringColumn(cursor, "PERSISTENTE_ID");
		Uri uri = IntentFactory.companyUri(newDetailId);

		if (!listener.isAtRoot()) {
			listener.openParcelable(listView.onSaveInstanceState());

			// move to the clicked row again after saving the list state
			cursor.moveToPosition(position);
		}

		listener.openLink(uri, false);
	}

}
