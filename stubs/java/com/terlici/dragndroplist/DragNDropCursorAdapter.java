/*
 * Stand-in for the DragNDropList library's com.terlici.dragndroplist.DragNDropCursorAdapter: a
 * SimpleCursorAdapter that shows the cursor rows in the order the user drops them. A new cursor
 * starts in cursor order.
 */
package com.terlici.dragndroplist;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DragNDropCursorAdapter extends SimpleCursorAdapter implements DragNDropAdapter {

    private final int handler;
    private final List<Integer> order = new ArrayList<Integer>();

    public DragNDropCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int handler) {
        super(context, layout, cursor, from, to, 0);
        this.handler = handler;
        resetOrder(cursor);
    }

    private void resetOrder(Cursor cursor) {
        order.clear();
        for (int i = 0; cursor != null && i < cursor.getCount(); i++) {
            order.add(i);
        }
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        resetOrder(newCursor);
        return super.swapCursor(newCursor);
    }

    private int cursorPosition(int position) {
        return position < order.size() ? order.get(position) : position;
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(cursorPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(cursorPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(cursorPosition(position), convertView, parent);
    }

    @Override
    public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
    }

    @Override
    public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {
        if (startPosition >= 0 && startPosition < order.size() && endPosition >= 0 && endPosition < order.size()) {
            order.add(endPosition, order.remove(startPosition));
            notifyDataSetChanged();
        }
    }

    @Override
    public int getDragHandler() {
        return handler;
    }
}
