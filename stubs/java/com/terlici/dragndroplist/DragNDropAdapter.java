/*
 * Stand-in for the DragNDropList library's com.terlici.dragndroplist.DragNDropAdapter: a list
 * adapter whose rows can be moved, with the id of the row view that starts a drag.
 */
package com.terlici.dragndroplist;

import android.view.View;
import android.widget.ListAdapter;

public interface DragNDropAdapter extends ListAdapter {

    void onItemDrag(DragNDropListView parent, View view, int position, long id);

    void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);

    int getDragHandler();
}
