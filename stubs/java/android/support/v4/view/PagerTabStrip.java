/*
 * Stand-in for the support library's android.support.v4.view.PagerTabStrip, which support-v4 r7
 * lacks: r7's PagerTitleStrip (titles of the previous, current and next page) with a bar in the
 * indicator colour under the current title and, if asked, a thin underline across the strip.
 */
package android.support.v4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;

public class PagerTabStrip extends PagerTitleStrip {

    private final Paint indicatorPaint = new Paint();
    private final float density;
    private boolean drawFullUnderline;

    public PagerTabStrip(Context context) {
        this(context, null);
    }

    /**
     * Unlike the support library's PagerTabStrip, taps on the previous and next titles do not turn
     * the pager here.
     */
    public PagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        indicatorPaint.setColor(0xFF000000);
        setWillNotDraw(false);
    }

    /** Space between the titles, in pixels (r7 keeps it in a private field). */
    public void setTextSpacing(int spacingPixels) {
        try {
            Field spacing = PagerTitleStrip.class.getDeclaredField("mScaledTextSpacing");
            spacing.setAccessible(true);
            spacing.setInt(this, spacingPixels);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        requestLayout();
    }

    public void setTabIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setDrawFullUnderline(boolean drawFull) {
        drawFullUnderline = drawFull;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int bottom = getHeight();
        View current = getChildCount() > 1 ? getChildAt(1) : null;
        if (current != null) {
            canvas.drawRect(current.getLeft(), bottom - 3 * density, current.getRight(), bottom, indicatorPaint);
        }
        if (drawFullUnderline) {
            canvas.drawRect(0, bottom - density, getWidth(), bottom, indicatorPaint);
        }
    }
}
