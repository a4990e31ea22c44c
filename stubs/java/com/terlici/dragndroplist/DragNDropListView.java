/*
 * Stand-in for the DragNDropList library's com.terlici.dragndroplist.DragNDropListView: while
 * dragging is enabled, pressing a row's drag handle picks the row up and releasing it over another
 * row drops it there; the adapter reorders and the listener is told.
 */
package com.terlici.dragndroplist;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragNDropListView extends ListView {

    public interface OnItemDragNDropListener {

        void onItemDrag(DragNDropListView parent, View view, int position, long id);

        void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);
    }

    private boolean draggingEnabled = true;
    private DragNDropAdapter dragAdapter;
    private OnItemDragNDropListener dragListener;
    private int startPosition = INVALID_POSITION;
    private View draggedView;

    public DragNDropListView(Context context) {
        super(context);
    }

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragNDropListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDraggingEnabled(boolean draggingEnabled) {
        this.draggingEnabled = draggingEnabled;
    }

    public void setDragNDropAdapter(DragNDropAdapter adapter) {
        dragAdapter = adapter;
        setAdapter(adapter);
    }

    public void setOnItemDragNDropListener(OnItemDragNDropListener listener) {
        dragListener = listener;
    }

    private boolean onHandle(View row, MotionEvent event) {
        View handle = row.findViewById(dragAdapter.getDragHandler());
        if (handle == null || handle.getVisibility() != VISIBLE) {
            return false;
        }
        Rect bounds = new Rect();
        handle.getHitRect(bounds);
        View parent = (View) handle.getParent();
        while (parent != row && parent != null) {
            bounds.offset(parent.getLeft(), parent.getTop());
            parent = (View) parent.getParent();
        }
        return bounds.contains((int) event.getX() - row.getLeft(), (int) event.getY() - row.getTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!draggingEnabled || dragAdapter == null) {
            return super.onTouchEvent(event);
        }
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                if (row != null && onHandle(row, event)) {
                    startPosition = position;
                    draggedView = row;
                    long id = dragAdapter.getItemId(position);
                    dragAdapter.onItemDrag(this, row, position, id);
                    if (dragListener != null) {
                        dragListener.onItemDrag(this, row, position, id);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are only consumed while a row is held; no image of the row follows the
                // finger, unlike the library, which drags a copy of the row.
                if (startPosition != INVALID_POSITION) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (startPosition != INVALID_POSITION) {
                    int endPosition = position == INVALID_POSITION ? startPosition : position;
                    long id = dragAdapter.getItemId(startPosition);
                    dragAdapter.onItemDrop(this, draggedView, startPosition, endPosition, id);
                    if (dragListener != null) {
                        dragListener.onItemDrop(this, draggedView, startPosition, endPosition, id);
                    }
                    startPosition = INVALID_POSITION;
                    draggedView = null;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
