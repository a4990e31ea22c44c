/*
 * Shows one text view with a search status for the query passed in the arguments: a prompt to type
 * more for short queries, otherwise a no-results message.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.bau2015.R;

public class SearchResultsFragment extends Fragment {
	private TextView resultView;
	private String lastQuery;
	private String query;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		resultView = (TextView) inflater.inflate(R.layout.text_view, container,
				false);
		// Without a query the view keeps its inflated text; "ab" (length 2) gets the prompt, "abc"
		// (length 3) the no-results text.
		if (query != null) {
			if (query.length() < 3) {
				resultView.setText(R.string.search_enter_more_chars);
			} else {
				resultView.setText(R.string.no_results);
			}
		}
		return resultView;
	}

	public String getLastQuery() {
		return lastQuery;
	}

	@Override
	public void setArguments(Bundle savedInstanceState) {
		super.setArguments(savedInstanceState);
		// Arguments without a "query" key leave both query fields as they were; otherwise
		// lastQuery and query get the same value.
		if(savedInstanceState != null && savedInstanceState.containsKey("query")) {
		    lastQuery = query = savedInstanceState.getString("query");
		}
	}
}
