/*
 * Turns a list of RssItem objects into rows that show the title, description and publish date.
 * Recycled rows are reused through an RssItemViewHolder kept in each row's tag.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.RssItem;

import java.util.List;

class RssAdapter extends ArrayAdapter {
final RssViewerFragment fragment;
	public RssAdapter(RssViewerFragment fragment, Context context, int resource, List objects) {
		super(context, resource, objects);
		this.fragment = fragment;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		RssItemViewHolder holder;
		// Inflates the row and looks up its three TextViews only for a new row; a recycled row
		// brings its holder along in the tag.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.rss_list_item, parent, false);
			holder = new RssItemViewHolder(this);
			holder.titleView = (TextView) rowView.findViewById(R.id.rss_title);
			holder.descView = (TextView) rowView.findViewById(R.id.rss_desc);
			holder.dateView = (TextView) rowView.findViewById(R.id.rss_date);
			rowView.setTag(holder);
		} else {
			holder = (RssItemViewHolder)rowView.getTag();
		}
		// getItem returns Object because the adapter is raw, hence the cast.
		RssItem fromItem = (RssItem)this.getItem(position);
		// A null item leaves the row's earlier texts in place. Title and description are trimmed
		// of surrounding whitespace.
		if (fromItem!=null) {
			holder.titleView.setText(fromItem.getTitle().trim());
			holder.descView.setText(fromItem.getDescription().trim());
			holder.dateView.setText(AppUtils.formatDateTime(fromItem.getPubDate(), true));
		}
		return rowView;
	}
}
