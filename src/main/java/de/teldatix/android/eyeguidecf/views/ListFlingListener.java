package de.teldatix.android.eyeguidecf.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ListFlingListener extends GestureDetector.SimpleOnGestureListener {
    final IndexableListView listView;

    ListFlingListener(IndexableListView indexablelistview) {
        super();
        listView = indexablelistview;
    }

    /**
     * A fling wakes the index overlay only when an indexer exists and indexing is enabled.
     */
    public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
        if (listView.indexer != null && listView.indexEnabled)
            listView.indexer.onAction();
        return super.onFling(motionevent, motionevent1, f, f1);
    }
}
