/*
 * List view that can hand drawing, touches, sizes and adapters to an index helper, created only
 * while fast scroll is enabled. It keeps its own size so that a helper created after layout still
 * gets the current dimensions. It draws the helper only when the adapter has more than one section
 * and indexing is on.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class IndexableListView extends ListView {

	private boolean fastScrollEnabled = false;
	com.b.a.a.a_2 indexer = null;
	private GestureDetector gestureDetector = null;
	private boolean hasSections = true;
	boolean indexEnabled = true;
	/**
	 * Both stay -1 until the first size change, so a helper created before layout is given no
	 * size.
	 */
	private int height = -1, width = -1;

	public IndexableListView(Context context) {
		super(context);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIndexEnabled(boolean indexEnabled) {
		this.indexEnabled = indexEnabled;
		if (indexer != null) {
			indexer.b();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (indexer != null && hasSections && indexEnabled) {
			indexer.a(canvas);
		}
	}

	@Override
	public boolean isFastScrollEnabled() {
		return fastScrollEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claiming every gesture routes all touches to onTouchEvent, where the helper may consume
		// them first.
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		if (indexer != null) {
			indexer.a(w, h, oldw, oldh);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (indexer != null && indexer.a(me))
			return true;

		if (gestureDetector == null) {
			// Created once, on the first touch the helper does not consume.
			gestureDetector = new GestureDetector(this.getContext(), new ListFlingListener(IndexableListView.this));
		}
		gestureDetector.onTouchEvent(me);
		return super.onTouchEvent(me);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (indexer != null) {
			indexer.a(adapter);
		}
		if (adapter instanceof SectionIndexer) {
			Object[] sections = ((SectionIndexer) adapter).getSections();
			if (sections != null) {
				// For example, an adapter with one section gives false, while an adapter that is
				// not a SectionIndexer leaves the previous value.
				hasSections = sections.length <= 1 ? false : true;
			} else {
				hasSections = false;
			}
		}
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		fastScrollEnabled = enabled;
		if (fastScrollEnabled) {
			indexer = new com.b.a.a.a_2(getContext(), this);
			if (height > 0 && width > 0) {
				indexer.a(width, height, 0, 0);
			}
		} else {
			if (indexer != null) {
				indexer.b();
				indexer = null;
			}
		}
	}

}
