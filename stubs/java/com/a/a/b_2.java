/*
 * Stand-in for the header container that the app's IndexableListViewHeader extends, from an
 * outside library that only reaches this code under the obfuscated name com.a.a.b: a frame that
 * holds the list made by its factory method a(Context).
 */
package com.a.a;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public abstract class b_2 extends FrameLayout {

    public b_2(Context context) {
        this(context, null);
    }

    public b_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(a(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the list this header holds. */
    public abstract ListView a(Context context);
}
