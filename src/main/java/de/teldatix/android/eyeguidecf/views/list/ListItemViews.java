/*
 * Holds the views of one list row, looked up by id once in the constructor so a reused row need
 * not search its view tree again, plus the id of the item currently bound to it.
 */
package de.teldatix.android.eyeguidecf.views.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.bau2015.R;

/**
 * The views of one row of the layout genereic_list_item, looked up once, and the id of the item
 * the row shows.
 */
public class ListItemViews {

	private final View infoContainer;
	private final TextView titleView;
	private final TextView infoView;
	private final ImageView iconView;
	private final ImageView statusIconView;
	/**
	 * Null until setItemId is called; on a reused row it keeps the last item set until set again.
	 */
	private Integer itemId;

	/**
	 * The casts throw ClassCastException if the layout uses other view types for these ids, and
	 * findViewById answers null for an id the row lacks.
	 */
	public ListItemViews(View row) {
		infoContainer = row.findViewById(R.id.genereic_list_item_container);
		titleView = (TextView) row.findViewById(R.id.genereic_list_item_text);
		infoView = (TextView) row.findViewById(R.id.genereic_list_item_info);
		iconView = (ImageView) row.findViewById(R.id.genereic_list_item_icon);
		statusIconView = (ImageView) row.findViewById(R.id.generic_list_right_image);
	}

	public View getInfoContainer() {
		return infoContainer;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getInfoView() {
		return infoView;
	}

	public ImageView getIconView() {
		return iconView;
	}

	public ImageView getStatusIconView() {
		return statusIconView;
	}

	public Integer getItemId() {
		return itemId;
	}

	public void setItemId(Integer itemId) {
		this.itemId = itemId;
	}
}
