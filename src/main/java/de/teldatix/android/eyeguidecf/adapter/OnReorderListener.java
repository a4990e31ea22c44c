/*
 * Receives the item id of a row tapped in EventListAdapter's reorder mode.
 */
package de.teldatix.android.eyeguidecf.adapter;

public interface OnReorderListener {
	void onReorder(int id);
}
