/*
 * Stand-in for the android-wheel library's kankan.wheel.widget.WheelView: a vertical wheel that
 * shows the adapter's item views around the current item. Dragging moves the current item one
 * step per item height; scroll listeners hear when a drag starts and when it ends.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends FrameLayout {

    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private boolean scrolling;
    private float lastY;
    private float dragDistance;
    private final Paint selection = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setBackgroundColor(Color.WHITE);
        selection.setColor(0x3F1565C0);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        invalidateWheel(true);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Rebuilds the shown item views from the adapter. */
    public void invalidateWheel(boolean clearCaches) {
        removeAllViews();
        if (viewAdapter != null) {
            for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
                View item = viewAdapter.getItem(i, null, this);
                if (item != null) {
                    item.setTag(i - currentItem);
                    addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }
        }
        requestLayout();
        invalidate();
    }

    /** Ends a drag without telling the listeners. */
    public void stopScrolling() {
        scrolling = false;
        dragDistance = 0;
    }

    /** Ignored without items and for an index outside them. */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        currentItem = index;
        invalidateWheel(false);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int itemHeight() {
        View first = getChildCount() > 0 ? getChildAt(0) : null;
        return first != null && first.getMeasuredHeight() > 0 ? first.getMeasuredHeight() : 40;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = itemHeight();
        int middle = (bottom - top - height) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top2 = middle + (Integer) child.getTag() * height;
            child.layout(0, top2, right - left, top2 + height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = itemHeight();
        int middle = (getHeight() - height) / 2;
        canvas.drawRect(0, middle, getWidth(), middle + height, selection);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragDistance = 0;
                scrolling = true;
                for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                    listener.onScrollingStarted(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dragDistance += lastY - event.getY();
                lastY = event.getY();
                int steps = (int) (dragDistance / itemHeight());
                if (steps != 0) {
                    dragDistance -= steps * itemHeight();
                    int target = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, currentItem + steps));
                    setCurrentItem(target);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    stopScrolling();
                    for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
        }
        return true;
    }
}
