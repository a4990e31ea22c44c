/*
 * Subclass whose override of a returns a new IndexableListView for the given context. The three
 * constructors forward the context and attributes.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class IndexableListViewHeader extends com.a.a.b_2 {

	public IndexableListViewHeader(Context context) {
		super(context);
	}

	public IndexableListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexableListViewHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	@Override
	public ListView a(Context context) {
		return new IndexableListView(context);
	}

}
