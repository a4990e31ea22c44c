/*
 * Builds the search results adapter for SearchFragment behind a loading dialog. onPreExecute shows
 * dialog 1 with the search text, and doInBackground creates the SearchPagerAdapter off the UI
 * thread. onPostExecute then binds the adapter, styles the tab strip and closes the dialog.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.bau2015.R;

class SearchLoadTask extends AsyncTask {
final SearchFragment fragment;

	SearchLoadTask(SearchFragment fragment) {
		super();
		this.fragment = fragment;
	}
	@Override
	protected Object doInBackground(Object... params) {
		// Skipped when the fragment is detached, which then also makes onPostExecute do nothing.
		if (fragment.getActivity()!=null) {
			fragment.resultsAdapter = new SearchPagerAdapter(fragment, fragment.getActivity().getSupportFragmentManager());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if ((fragment.resultsAdapter != null) && (fragment.getActivity()!=null)) {
			fragment.viewPager.setAdapter(fragment.resultsAdapter);
			fragment.tabStrip = (PagerTabStrip) fragment.rootView.findViewById(R.id.pager_title_strip);
			fragment.tabStrip.setTextSpacing(60);
			int bgColor = fragment.getActivity().getResources().getColor(R.color.primary_color);
			float[] hsv = new float[3];
			Color.colorToHSV(bgColor, hsv);
			// Darkens the primary color's value to 80 percent, capped at 1; for example, a value
			// of 0.5 becomes 0.4.
			hsv[2]=Math.min(1.0f, hsv[2] * 0.8f);
			bgColor = Color.HSVToColor(hsv);
			fragment.tabStrip.setBackgroundColor(bgColor);
			fragment.tabStrip.setTabIndicatorColor(Color.WHITE);
			fragment.tabStrip.setDrawFullUnderline(true);
			try {
				// dismissDialog throws when no dialog with this id was shown, so a failure here is
				// only logged.
				fragment.getActivity().dismissDialog(1);
			} catch (Exception ex) {
				AppLogger.logException(ex);
			}

			fragment.hideKeyboard(fragment.rootView);
		}
	}

	@Override
	protected void onPreExecute() {
		Bundle b = new Bundle();
		b.putString("load_dialog_message", fragment.getString(R.string.searching_for) + " \"" + fragment.query + "\"");
		fragment.getActivity().showDialog(1, b);
	}
}
