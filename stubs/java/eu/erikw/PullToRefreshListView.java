/*
 * Stand-in for the PullToRefresh-ListView library's eu.erikw.PullToRefreshListView: pulling the
 * list down from its top past a threshold and letting go asks the listener to refresh; the state
 * text is drawn over the top of the list until onRefreshComplete(). No header row is added, so
 * item positions stay those of the adapter.
 */
package eu.erikw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float PULL_THRESHOLD_DP = 60;

    private OnRefreshListener onRefreshListener;
    /**
     * The three texts start empty, so no state text shows until they are set, unlike the library,
     * whose header has default texts.
     */
    private String textPullToRefresh = "";
    private String textReleaseToRefresh = "";
    private String textRefreshing = "";
    private boolean refreshing;
    private float pullStartY = -1;
    private float pulled;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextPullToRefresh(String text) {
        textPullToRefresh = text;
    }

    public void setTextReleaseToRefresh(String text) {
        textReleaseToRefresh = text;
    }

    public void setTextRefreshing(String text) {
        textRefreshing = text;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        invalidate();
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean pastThreshold() {
        return pulled > PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pullStartY = atTop() && !refreshing ? event.getY() : -1;
                pulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullStartY >= 0) {
                    pulled = Math.max(0, event.getY() - pullStartY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pullStartY >= 0 && pastThreshold()) {
                    refreshing = true;
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }
                pullStartY = -1;
                pulled = 0;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                pullStartY = -1;
                pulled = 0;
                invalidate();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        String text = refreshing ? textRefreshing
                : pulled > 0 ? (pastThreshold() ? textReleaseToRefresh : textPullToRefresh) : null;
        if (text != null) {
            canvas.drawText(text, getWidth() / 2f, textPaint.getTextSize() * 1.5f, textPaint);
        }
    }
}
