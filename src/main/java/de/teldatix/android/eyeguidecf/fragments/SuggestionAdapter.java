/*
 * Binds SearchResultItem entries to rows of the generic list layout for the suggestion list. Rows
 * are recycled, with a ViewHolder kept in each view's tag.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;

import java.util.ArrayList;

class SuggestionAdapter extends ArrayAdapter {
	final SuggestionsFragment fragment;
	private final LayoutInflater inflater;

	public SuggestionAdapter(final SuggestionsFragment f, final Context context,
			final ArrayList items) {
		super(context, R.layout.genereic_list_item, items);

		fragment = f;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		final ViewHolder holder;

		// A row is inflated only when no recycled view is offered; otherwise the cached TextViews
		// come back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.genereic_list_item, null);
			holder = new ViewHolder(this);

			holder.titleView = (TextView) convertView
					.findViewById(R.id.genereic_list_item_text);
			holder.infoView = (TextView) convertView
					.findViewById(R.id.genereic_list_item_info);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SearchResultItem entry = (SearchResultItem) getItem(position);

		String text = "";

		// Line count and ellipsizing are set on every bind because a recycled row keeps whatever
		// the previous entry set.
		if (entry != null) {
			if (!TextUtils.isEmpty(entry.getSubtitle())) {
				holder.titleView.setMaxLines(2);
				holder.titleView.setLines(2);
				holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			} else {
				holder.titleView.setMaxLines(3);
				holder.titleView.setLines(3);
				holder.titleView.setEllipsize(TextUtils.TruncateAt.END);

			}
			holder.titleView.setText(entry.getTitle());
			// For a subtitle such as "12" the info line reads "12 " followed by the
			// search_num_results string; without a subtitle it is set empty, which clears text
			// left in a recycled row.
			if (!TextUtils.isEmpty(entry.getSubtitle())) {
				text = entry.getSubtitle()
						+ " "
						+ EyeGuideCFApp.getInstance().getString(
								R.string.search_num_results);
				holder.infoView.setText(text);
			} else {
				holder.infoView.setText(text);
			}

		}

		return convertView;
	}

}
