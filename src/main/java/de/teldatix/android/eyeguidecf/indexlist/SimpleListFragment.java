/*
 * Shows brands matching the search text and opens a brand link, with tracking, when a row is
 * tapped. queryCursor stores the brand query in the fragment's cursor. onPreloadSuccess wraps that
 * cursor in a brand adapter, and onItemClick reads the tapped row's _id from it.
 */
package de.teldatix.android.eyeguidecf.indexlist;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import de.teldatix.android.eyeguidecf.adapter.BrandAdapter;
import de.teldatix.android.eyeguidecf.adapter.SectionCursorAdapter;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

public class SimpleListFragment extends IndexableListFragment {

	@Override
	protected boolean usesIndexBar() {
		return true;
	}

	@Override
	protected Cursor queryCursor(String search) {
		cursor = ContentDatabaseManager.INSTANCE.getBrandsBySearch(search);
		return cursor;
	}

	@Override
	protected void onPreloadSuccess() {
		adapter = new BrandAdapter(getActivity(), cursor);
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

		// Position indexes the current cursor, which each filter replaces, so the tapped row is
		// read from the filtered rows.
		cursor.moveToPosition(position);

		// At the root no list state is saved, so the cursor stays where the first move put it.
		if (!listener.isAtRoot()) {
			listener.openParcelable(listView.onSaveInstanceState());

			// move to the clicked row again after saving the list state
			cursor.moveToPosition(position);
		}

		String newDetailId = AppUtils.getStringColumn(cursor, "_id");

		Uri uri = IntentFactory.brandUri(newDetailId);
		listener.openLinkWithTracking(uri, false, true);
	}

}
