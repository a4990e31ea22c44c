/*
 * Reads the item id that EventListAdapter's reorder mode stores in the icon's tag. When the tag is
 * a non-negative Integer, it passes the id to the adapter's reorderListener, and it is only
 * attached while that listener is set.
 */
package de.teldatix.android.eyeguidecf.adapter;

import android.view.View;
import android.widget.ImageView;

class ReorderClickListener implements android.view.View.OnClickListener {
	final EventListAdapter owner;
	final ImageView imageView;

	ReorderClickListener(EventListAdapter list, ImageView view) {
		this.owner = list;
		this.imageView = view;
	}

	@Override
	public void onClick(View v) {
		if (imageView.getTag() != null) {
			Object tag = imageView.getTag();
			if (tag != null && tag instanceof Integer) {
				Integer id = (Integer) tag;
				if (id.intValue() > -1) {
					owner.reorderListener.onReorder(id);
				}
			}
		}
	}
}
