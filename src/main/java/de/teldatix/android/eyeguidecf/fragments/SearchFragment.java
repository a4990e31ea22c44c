/*
 * Runs a search and shows the results in a ViewPager, or opens the entry behind a chosen search
 * suggestion. createContentView passes handleIntent either the fragment's intent or a search
 * intent rebuilt from the last saved query. A search stores the query in preferences and starts a
 * SearchLoadTask. That task works through this fragment's package-private fields to build the
 * adapter and style the tab strip.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

public class SearchFragment extends BaseFragment {
	SearchPagerAdapter resultsAdapter;
	ViewPager viewPager;
	PagerTabStrip tabStrip;
	public String query;
	View rootView;
	private AsyncTask loadTask;

	private void startSearch() {
		// The pager must be looked up before the task starts, because the task's onPostExecute
		// sets its adapter.
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);

		try {
			// A task runs once, so each search (also after the view is made again) gets its own.
			loadTask = new SearchLoadTask(this);
			loadTask.execute();
		} catch (Exception ex) {
			AppLogger.logException(ex);
		}
		// Example: the query abc gives the search_result_displayed_text string followed by "abc"
		// in quotes.
		setTitle(getString(R.string.search_result_displayed_text)+" \""+query+"\"");
	}

	void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}


	@Override
	protected boolean showsLoadingDialog() {
		return false;
	}

	@Override
	protected boolean needsPreload() {
		return false;
	}


	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		AppLogger.logInfo(getClass().getSimpleName() + " initializeUI");

		rootView = view;
		if (intent != null) {
			handleIntent(intent);
		} else {
			// Without an intent, the last saved query is searched again; if none was saved, no
			// search runs.
			final Intent tempIntent = new Intent();
			tempIntent.setAction(Intent.ACTION_SEARCH);
			final String queryString = EyeGuideCFApp.getInstance().getPrefString("lastsearch");
			if (!TextUtils.isEmpty(queryString)) {
				tempIntent.putExtra(SearchManager.QUERY, queryString);
				handleIntent(tempIntent);
			} 
		}

		return view;
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			AppLogger.logInfo(getClass().getSimpleName() + " handle intent search");
			String query = intent.getStringExtra(SearchManager.QUERY);
			// Falls back to the query parameter of the intent's data URI when the extra is empty.
			if (TextUtils.isEmpty(query) && (intent.getData() != null)) {
				query = intent.getData().getQueryParameter(EyeGuideCFApp.getInstance().uriParamQuery);
			}
			if (!TextUtils.isEmpty(query)) {
				// The query comes decoded from the URI already.
				this.query = query;
			} else {
				this.query = "";
			}
			// An empty query is saved and searched as well. The saved result position is cleared
			// for each new search.
			EyeGuideCFApp.getInstance().setPref("lastsearch", this.query);
			EyeGuideCFApp.getInstance().setPref("lastsearchposition", null);
			startSearch();
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			// handle search suggestion
			Uri uri = intent.getData();
			// Expects the last path segment to hold an id and a type separated by a space; for
			// example, "42 talk" opens talkUri("42"). An unknown type opens nothing.
			String lastPathSegment = uri.getLastPathSegment();
			String[] parts = lastPathSegment.split(" ");
			String pid = parts[0];
			String type = parts[1];
			AppLogger.logInfo("Search for "+type+" with pid "+ pid);
			Uri destUri = null;

			if ("company".equals(type)) {
				destUri = IntentFactory.companyUri(pid);
			} else if ("talk".equals(type)) {
				destUri = IntentFactory.talkUri(pid);
			} else if ("product".equals(type)) {
				destUri = IntentFactory.productUri(pid);
			} else if ("theme".equals(type)) {
				destUri = IntentFactory.themeCompanyUri(pid);
			}
			if (destUri!=null) {
				listener.openLink(destUri, false);
			}
		}
	}
}
