/*
 * Horizontal scroll view that declines every touch by returning false from onTouchEvent;
 * AgendaFragment moves it only in code, through smoothScrollTo, and handles the gestures itself.
 */
package de.teldatix.android.eyeguidecf.agenda;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HScrollView extends HorizontalScrollView {

    public HScrollView(Context context) {
        super(context);
    }

    public HScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }

}
