/*
 * Gesture listener for IndexableListView. On each fling it notifies the list's indexer, when one
 * exists and indexing is enabled, then returns the default fling result.
 */
package de.teldatix.android.eyeguidecf.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ListFlingListener extends GestureDetector.SimpleOnGestureListener {
    final IndexableListView listView;

    ListFlingListener(IndexableListView listView) {
        super();
        this.listView = listView;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (listView.indexer != null && listView.indexEnabled)
            listView.indexer.onAction();
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
