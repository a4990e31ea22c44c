/*
 * Vertical counterpart of HScrollView: onTouchEvent returns false, so it never consumes touches,
 * and AgendaFragment sets its position only through smoothScrollTo in applyZoom.
 */
package de.teldatix.android.eyeguidecf.agenda;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VScrollView extends ScrollView {

    public VScrollView(Context context) {
        super(context);
    }

    public VScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }
}
