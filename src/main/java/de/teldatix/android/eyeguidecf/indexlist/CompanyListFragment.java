/*
 * Lists products either for one company or across all products, and opens a product's detail link
 * when a row is tapped. readArguments fills companyId and favoritesOnly from the fragment's uri
 * and arguments. queryCursor picks one of three database queries from those two fields.
 * onPreloadSuccess wraps the resulting cursor in a product adapter ordered by S_ORDER.
 */
package de.teldatix.android.eyeguidecf.indexlist;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapter.ProductCursorAdapter;
import de.teldatix.android.eyeguidecf.adapter.SectionCursorAdapter;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

public class CompanyListFragment extends IndexableListFragment {
	/**
	 * Null or empty means no company filter, so queryCursor falls back to the search over all
	 * product titles.
	 */
	private String companyId = null;
	private boolean favoritesOnly = false;

	@Override
	protected boolean usesIndexBar() {
		return true;
	}

	@Override
	protected Cursor queryCursor(String search) {
		Cursor newCursor = null;
		if (!(TextUtils.isEmpty(companyId))) {
			// The favorites query takes no search text, so typing in the filter field does not
			// narrow this list.
			if (favoritesOnly) {
				newCursor = ContentDatabaseManager.INSTANCE.getProductsInCatalog(companyId);
			} else {
				newCursor = ContentDatabaseManager.INSTANCE.getProductsByCompanySearch(companyId, search);
			}
		} else {
			newCursor = ContentDatabaseManager.INSTANCE.searchProductsByTitle(search);
		}

		cursor = newCursor;

		return cursor;
	}

	@Override
	protected void onPreloadSuccess() {
		adapter = new ProductCursorAdapter(getActivity(), cursor, "S_ORDER");
	}

	@Override
	protected void readArguments() {
		Bundle bundle = getArguments();

		if (uri != null) {
			companyId = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamCompanyId);

			String favoritesStr = uri.getQueryParameter("favorites");
			// parseBoolean yields true only for "true" in any letter case; a missing or empty
			// parameter, or any other value such as "1", gives false.
			favoritesOnly = (!TextUtils.isEmpty(favoritesStr)) ? Boolean.parseBoolean(favoritesStr) : false;
		}

		// An explicit companyId argument overrides the one read from the uri.
		if (bundle.containsKey("companyId")) {
			companyId = bundle.getString("companyId");
		}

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

		String newDetailId = AppUtils.getStringColumn(cursor, "PERSISTENTE_ID");

		Uri uri = IntentFactory.productUri(newDetailId);
		listener.openLink(uri, false);
	}

}
