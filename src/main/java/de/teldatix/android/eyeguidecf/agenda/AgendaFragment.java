/*
 * Draws a zoomable grid of days by hours with AgendaEvent blocks on it: a time column of hour
 * rows, a fixed number of day columns and a header of day labels, all sized in dp from the display
 * density. onCreateView inflates the layout and calls initialize, which builds the grid and then
 * either renders events that are already held or starts LoadEventsTask to fill the events list
 * through the subclass's loadEvents. Pinch and drag gestures arrive through onTouch and update
 * scale and an accumulated Matrix. applyZoom then resizes the grid, rebuilds every event view at
 * the current scale and scrolls the three scroll views to the clamped translation.
 */
package de.teldatix.android.eyeguidecf.agenda;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.fragments.FragmentListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Subclasses supply loadEvents, which runs off the UI thread and adds AgendaEvent items to events;
 * the hosting activity must implement FragmentListener.
 */
public abstract class AgendaFragment extends Fragment implements
        ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {

    /**
     * First hour of the grid; the hour rows start one hour earlier, at startHour - 1, and
     * renderEvents measures start times from 480 minutes, which is 8:00.
     */
    private final int startHour = 8;

    /**
     * Last hour row shown; rows run from startHour - 1 to endHour inclusive, which gives 16 rows
     * of about 60 dp each at scale 1.
     */
    private final int endHour = 22;

    /**
     * Filled in initialize before any dp-to-pixel sizing is done.
     */
    DisplayMetrics metrics;

    RelativeLayout zoomLayout;

    /**
     * Header row of day labels; applyZoom uses its width as the horizontal scroll limit.
     */
    LinearLayout weekDescLayout;

    // our scrollviews
    VScrollView vScroll;

    HScrollView hScroll;

    HScrollView weekScroll;

    // the column with the hour labels
    private LinearLayout timeColumn;

    // each day is an own layout
    ArrayList dayColumns;

    /**
     * List of AgendaEvent shared with LoadEventsTask and EventClickListener; it is kept across
     * view re-creation, so initialize can draw it without reloading.
     */
    protected ArrayList events;

    /**
     * TextViews currently in the day container, remembered so renderEvents can remove them before
     * it draws again.
     */
    ArrayList eventViews;

    ScaleGestureDetector scaleDetector;

    /**
     * Day shown in the first column; the number of days from this day picks each event's column.
     */
    private Calendar startDate;

    private Calendar endDate;

    // 0 = none, 1 = pan, 2 = zoom
    int touchMode = 0;

    // layout-organisation

    private final int dayCount = 4;

    /**
     * Grid height in pixels at scale 1; onScale uses it to stop zooming out below the root view's
     * height.
     */
    int contentHeight;

    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE dd.MM");

    // touch-functions

    private float lastTouchX;

    private float lastTouchY;

    /**
     * Scale after the previous onScale call, used to turn the absolute scale into a ratio.
     */
    private float lastScale = 1.0f;

    /**
     * Absolute zoom, clamped to 0.5–2, which renderEvents uses for event sizes.
     */
    private float scale = 1.0f;

    /**
     * Ratio that applyZoom applies to the current sizes; it is reset to 1 after each scale step so
     * that pans leave sizes unchanged.
     */
    private float scaleDelta = 1.0f;

    /**
     * Accumulates pan translation and pinch scaling; only its translation part is read back, to
     * set scroll positions.
     */
    Matrix matrix = new Matrix();

    float[] matrixValues = new float[9];

    Cursor cursor;

    protected FragmentListener listener;

    /**
     * Next candidate id for day columns, advanced by nextFreeViewId.
     */
    int nextViewId = 1;

    private View rootView;

    /**
     * Needs rootView and weekDescLayout set and eventViews created, as onCreateView does before
     * calling it. Display metrics are read first because every build step converts dp with them.
     */
    private void initialize() {

        metrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(this.metrics);

        this.startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 06 is the seventh month; the time of day stays that
        // of the current moment.
        this.startDate.set(2014, 06, 28);
        this.endDate = Calendar.getInstance();
        this.endDate.set(Calendar.DAY_OF_MONTH,
                this.startDate.get(Calendar.DAY_OF_MONTH) + dayCount - 1);
        findScrollViews();
        buildTimeColumn();
        buildDayColumns();
        buildWeekHeader();

        // The events list survives a rebuilt view, so events already held are drawn at once;
        // otherwise an empty list is created before the task starts, because loadEvents adds into
        // it.
        if (this.events != null) {
            renderEvents();

        } else {
            this.events = new ArrayList();
            new LoadEventsTask(this).execute();
        }

    }

    /**
     * Searches for overlapping events and sets the width accordingly
     * (eventWidth/percentage)
     */
    private void resolveConflicts() {
        if (this.events.isEmpty()) {
            return;
        }

        // Each set gathers event indexes joined by overlaps; an event is merged into the first set
        // that already holds either partner, and the sets of both partners are joined.
        ArrayList<HashSet<Integer>> conflicts = new ArrayList<HashSet<Integer>>();

        for (int i = 0; i < this.events.size(); i++) {
            for (int k = i + 1; k < this.events.size(); k++) {
                if (AgendaEvent.overlaps((AgendaEvent) this.events.get(i),
                        (AgendaEvent) this.events.get(k))) {

                    HashSet<Integer> added = null;
                    for (Iterator<HashSet<Integer>> it = conflicts.iterator(); it.hasNext();) {
                        HashSet<Integer> conflict = it.next();
                        if (conflict.contains(i) || conflict.contains(k)) {
                            if (added == null) {
                                added = conflict;
                                conflict.add(i);
                                conflict.add(k);
                            } else {
                                added.addAll(conflict);
                                it.remove();
                            }
                        }
                    }
                    if (added == null) {
                        HashSet<Integer> tmp = new HashSet<Integer>();
                        tmp.add(i);
                        tmp.add(k);
                        conflicts.add(tmp);
                    }
                }
            }
        }

        // Example: A overlapping B and B overlapping C puts all three in one set even when A and C
        // do not overlap, so each of them gets a third of the column.
        if (!conflicts.isEmpty()) {
            AppLogger.logInfo("conflicts");
            for (Set<Integer> set : conflicts) {
                // The array order, and so each event's slot, follows the HashSet's iteration
                // order, not start time.
                Integer[] spaces = new Integer[set.size()];
                set.toArray(spaces);

                AppLogger.logInfo(set.toString());
                // Width is split evenly within a set: three events get 33.3 each (renderEvents
                // applies the scale), and conflictIndex picks the slot from left to right.
                for (int i = 0; i < set.size(); i++) {
                    ((AgendaEvent) this.events.get(spaces[i]))
                            .setWidthPercent(100f / (1f * set.size()));
                    ((AgendaEvent) this.events.get(spaces[i]))
                            .setConflictIndex(i);
                }
            }
        }
    }

    /**
     * Sizes use 1 dp per width-percent point and 1 dp per minute of duration, multiplied by scale;
     * applyZoom calls this on every scale and pan step.
     */
    final void renderEvents() {
        resolveConflicts();

        RelativeLayout c = (RelativeLayout) rootView
                .findViewById(R.id.day_container);
        // Empty-bodied loop: its update clause removes each old view from the container.
        for (Iterator iterator = eventViews.iterator(); iterator.hasNext(); c
                .removeView((View) iterator.next()))
            ;

        eventViews.clear();
        for (int i = 0; i < events.size(); i++) {
            AgendaEvent evt = (AgendaEvent) events.get(i);
            Calendar start = evt.getStart();
            // Column index counted in whole days from startDate.
            int day = daysBetween(startDate, start);
            View eventView_ = new TextView(getActivity());

            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                    Math.round(evt.getWidthPercent() * metrics.density * scale), Math.round(evt
                            .getDurationMinutes() * metrics.density * scale));

            ((TextView) eventView_)
                    .setBackgroundDrawable(getResources().getDrawable(R.drawable.agenda_event));
            // Minutes since 8:00; 480 is 8 × 60, matching startHour.
            int start_min = ((AgendaEvent) events.get(i)).getStart().get(
                    Calendar.HOUR_OF_DAY)
                    * 60
                    + ((AgendaEvent) events.get(i)).getStart().get(Calendar.MINUTE)
                    - 480;

            // Column offset plus slot offset: at scale 1 and density 1, an event on day 1 in slot
            // 1 of a two-event set starts at 100 + 1 × 50 = 150 px.
            int marginlLeft = Math
                    .round(day * 100 * metrics.density * scale
                            + evt.getConflictIndex() * evt.getWidthPercent()
                            * metrics.density * scale);
            // The extra 60 skips the first hour row, which shows startHour - 1; a 9:30 start gives
            // start_min 90 and a top margin of 150 dp at scale 1.
            int marginTop = Math.round((start_min + 60) * metrics.density
                    * scale);
            params.setMargins(marginlLeft, marginTop, 0, 0);

            eventView_.setLayoutParams(params);
            ((TextView) eventView_).setGravity(Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL);
            ((TextView) eventView_).setText(((AgendaEvent) events.get(i))
                    .getTitle());

            // Only events with a link get a click handler; the listener keeps index i into events.
            if (evt.getUri() != null) {

                eventView_.setOnClickListener(new EventClickListener(this, i));
            }

            eventViews.add(eventView_);
            c.addView(eventView_);
        }

        // Each event records the total number of events, not the size of its conflict set.
        for (Object event : this.events) {
            ((AgendaEvent) event).setGroupSize(this.events.size());
        }
    }

    /**
     * the ScrollViews for the agenda-columns and the columns for scrollable an
     * static dayDescription
     */
    private void findScrollViews() {
        vScroll = (VScrollView) rootView
                .findViewById(R.id.vscroll);
        hScroll = (HScrollView) rootView
                .findViewById(R.id.hscroll);
        weekScroll = (HScrollView) rootView
                .findViewById(R.id.weekScroll);
    }

    /**
     * Builds a 50 dp wide column of hour labels from startHour - 1 to endHour, each a weighted row
     * followed by a 2 px divider, and inserts it at index 0 of the content layout so it sits left
     * of the day columns. contentHeight comes to (22 - 8 + 2) × 60 = 960 dp.
     */
    private void buildTimeColumn() {
        timeColumn = new LinearLayout(getActivity());
        timeColumn.removeAllViews();
        timeColumn.setOrientation(LinearLayout.VERTICAL);
        contentHeight = Math
                .round((endHour - startHour + 2) * 60 * metrics.density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(50
                * metrics.density), contentHeight);
        timeColumn.setLayoutParams(params);

        timeColumn.setBackgroundColor(Color.BLACK);
        timeColumn.setPadding(0, 0, 1, 0);
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 0);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 2);
        // Equal weights split the height left over after the dividers evenly among the hour rows.
        cellParams.weight = 1;
        for (int i = startHour - 1; i <= endHour; i++) {
            TextView hourCell = new TextView(getActivity());
            hourCell.setText(i + ":00");
            hourCell.setBackgroundColor(Color.LTGRAY);
            hourCell.setTag("cell");

            View line = new View(getActivity());
            line.setBackgroundColor(Color.BLACK);

            hourCell.setLayoutParams(cellParams);
            hourCell.setGravity(Gravity.CENTER_HORIZONTAL);

            line.setLayoutParams(lineParams);
            line.setTag("divider");

            timeColumn.addView(hourCell);
            timeColumn.addView(line);
        }
        ((LinearLayout) rootView
                .findViewById(R.id.content)).addView(timeColumn, 0);
    }

    /**
     * Creates dayCount columns, each 100 dp wide and as tall as the time column, with one white
     * cell per hour row so the grid lines match the time labels.
     */
    private void buildDayColumns() {
        RelativeLayout dayContainer = (RelativeLayout) rootView
                .findViewById(R.id.day_container);

        dayColumns = new ArrayList();
        android.widget.LinearLayout.LayoutParams cellParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.FILL_PARENT, 0, 1f);
        android.widget.LinearLayout.LayoutParams lineParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.FILL_PARENT, 2);

        for (int i = 0; i < dayCount; i++) {

            LinearLayout column = new LinearLayout(getActivity());
            column.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    Math.round(100 * metrics.density),
                    Math.round((endHour - startHour + 2) * 60 * metrics.density));

            // RIGHT_OF needs the previous column's id, which is why each column gets its id before
            // the next one is built.
            if (i > 0) {
                lp.addRule(RelativeLayout.RIGHT_OF,
                        ((LinearLayout) dayColumns.get(i - 1)).getId());
            }

            column.setLayoutParams(lp);
            column.setBackgroundColor(Color.LTGRAY);
            column.setPadding(0, 0, 1, 0);
            column.setId(nextFreeViewId());

            for (int k = startHour - 1; k <= endHour; k++) {
                View hourCell = new View(getActivity());
                hourCell.setBackgroundColor(Color.WHITE);
                hourCell.setLayoutParams(cellParams);

                View line = new View(getActivity());
                line.setBackgroundColor(Color.LTGRAY);
                line.setLayoutParams(lineParams);
                column.addView(hourCell);
                column.addView(line);
            }

            dayColumns.add(column);
            dayContainer.addView(column);
        }

    }

    /**
     * Advances nextViewId until neither rootView nor the activity holds a view with that id, then
     * returns it and moves the counter one past it.
     */
    private int nextFreeViewId() {
        View v = rootView.findViewById(nextViewId);
        View v1 = getActivity().findViewById(nextViewId);

        while ((v != null) || (v1 != null)) {
            v = rootView.findViewById(++nextViewId);

            v1 = getActivity().findViewById(++nextViewId);

        }

       AppLogger.logInfo("findId " + nextViewId + "1");

        return nextViewId++;
    }

    private void buildWeekHeader() {
        weekDescLayout.removeAllViews();

        // Matches the combined width of the day columns so the labels line up with them; applyZoom
        // later scales this width.
        int totalWidth = Math.round(100 * metrics.density * dayCount);
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                totalWidth,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        weekDescLayout.setLayoutParams(params);

        android.widget.LinearLayout.LayoutParams weekCellParams = new android.widget.LinearLayout.LayoutParams(
                0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        android.widget.LinearLayout.LayoutParams lineParams = new android.widget.LinearLayout.LayoutParams(
                1, android.widget.LinearLayout.LayoutParams.FILL_PARENT);

        Calendar tmpCal;
        for (int i = 0; i < dayCount; i++) {
            TextView dayCell = new TextView(getActivity());
            dayCell.setEllipsize(TextUtils.TruncateAt.END);
            dayCell.setMaxLines(1);

            dayCell.setGravity(Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL);

            tmpCal = Calendar.getInstance();
            // Copying startDate before adding days leaves the shared startDate unchanged.
            tmpCal.setTime(this.startDate.getTime());
            tmpCal.add(Calendar.DAY_OF_MONTH, i);

            // The label is the weekday abbreviation followed by day and month.
            dayCell.setText(dayFormat.format(tmpCal.getTime()));
            dayCell.setBackgroundColor(Color.LTGRAY);

            View line = new View(getActivity());
            line.setBackgroundColor(Color.BLACK);

            weekDescLayout.addView(dayCell, weekCellParams);
            weekDescLayout.addView(line, lineParams);
        }
        weekScroll.requestLayout();
        weekScroll.invalidate();

    }

    /**
     * Multiplies the day columns, time column and header by scaleDelta, redraws the events, then
     * clamps the Matrix translation to the content bounds and scrolls all three scroll views
     * there; the header scrolls with hScroll so labels stay above their columns. During a pan
     * scaleDelta is 1, so only the redraw, clamp and scroll take effect.
     */
    private void applyZoom() {

        for (Iterator iterator = dayColumns.iterator(); iterator.hasNext();) {
            LinearLayout v = (LinearLayout) iterator.next();
            android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) v
                    .getLayoutParams();
            params.width = Math.round(params.width * scaleDelta);
            params.height = Math.round(params.height * scaleDelta);
            v.setLayoutParams(params);
        }

        LinearLayout.LayoutParams timeColumnParams = (LinearLayout.LayoutParams) timeColumn
                .getLayoutParams();
        timeColumnParams.height = Math.round(timeColumnParams.height
                * scaleDelta);
        timeColumn.setLayoutParams(timeColumnParams);

        LinearLayout.LayoutParams weekDescParams = (LinearLayout.LayoutParams) weekDescLayout
                .getLayoutParams();
        weekDescParams.width = Math.round(weekDescParams.width * scaleDelta);
        weekDescParams.height = Math.round(weekDescParams.height * scaleDelta);
        weekDescLayout.setLayoutParams(weekDescParams);

        RelativeLayout.LayoutParams container_params = (RelativeLayout.LayoutParams) weekScroll
                .getLayoutParams();

        weekScroll.setLayoutParams(container_params);

        renderEvents();

        this.matrix.getValues(this.matrixValues);
        int transX = Math.round(this.matrixValues[Matrix.MTRANS_X]);
        int transY = Math.round(this.matrixValues[Matrix.MTRANS_Y]);

        // A negative translation would scroll before the start of the content, so it is pulled
        // back to 0.
        if (transX < 0) {
            this.matrix.postTranslate(-transX, 0);
        }
        if (transY < 0) {
            this.matrix.postTranslate(0, -transY);
        }
        // Limit the horizontal Scroll
        if (transX > weekDescParams.width - weekScroll.getWidth()) {
            // Example: a header 400 px wide in a 300 px viewport allows at most 100, so a
            // translation of 130 is moved by -30.
            this.matrix.postTranslate(weekDescParams.width
                    - weekScroll.getWidth()
                    - transX, 0);
        }
        // prevent scrolling above top or below bottom
        if (transY > timeColumnParams.height - vScroll.getHeight()) {

            this.matrix.postTranslate(0,
                    timeColumnParams.height - vScroll.getHeight() - transY);
        }

        // Read again after the clamps so the scroll targets use the corrected translation.
        this.matrix.getValues(this.matrixValues);
        transX = Math.round(this.matrixValues[Matrix.MTRANS_X]);
        transY = Math.round(this.matrixValues[Matrix.MTRANS_Y]);
        vScroll.smoothScrollTo(0, transY);
        hScroll.smoothScrollTo(transX, 0);
        weekScroll.smoothScrollTo(transX, 0);
        this.zoomLayout.invalidate();
    }

    /**
     * Compares the two dates at midnight and divides the millisecond difference by one day,
     * truncating toward zero; an event on the day before from gives -1.
     */
    private int daysBetween(final Calendar from, final Calendar to) {
        Calendar day1 = Calendar.getInstance();
        Calendar day2 = Calendar.getInstance();
        day1.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH),
                from.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        day2.set(to.get(Calendar.YEAR), to.get(Calendar.MONTH),
                to.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        day1.set(Calendar.MILLISECOND, 0);
        day2.set(Calendar.MILLISECOND, 0);
        long start = day1.getTimeInMillis();
        long end = day2.getTimeInMillis();
        return (int) ((end - start) / (1000 * 60 * 60 * 24));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {

        // Must come first, because everything below and in initialize looks views up through
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_agenda, container,
                false);

        zoomLayout = (RelativeLayout) rootView
                .findViewById(R.id.zoom_layout);
        weekDescLayout = (LinearLayout) rootView
                .findViewById(R.id.weekDesc);
        scaleDetector = new ScaleGestureDetector(getActivity(), this);
        eventViews = new ArrayList();
        // Touches on the root drive both panning and pinch zoom.
        rootView.setOnTouchListener(this);

        setHasOptionsMenu(true);

        initialize();

        return rootView;
    }

    /**
     * Called from LoadEventsTask on a background thread; implementations add AgendaEvent items to
     * events.
     */
    protected abstract void loadEvents();

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // EventClickListener later uses this listener to open an event's link.
        if (!(activity instanceof FragmentListener)) {
            throw new ClassCastException(activity.toString()
                    + " must implemenet EgcfFragmentListener");
        }
        this.listener = (FragmentListener) activity;
    }

    @Override
    public boolean onScale(final ScaleGestureDetector detector) {
        this.scale *= detector.getScaleFactor();
        this.scaleDelta = detector.getScaleFactor();

        this.scale = Math.max(this.scale, 0.5f);
        this.scale = Math.min(this.scale, 2f);

        // If zooming out would leave the grid shorter than the root view, scale is reset so the
        // time column fills the root's height.
        if (contentHeight * this.scale < rootView.getHeight()) {
            this.scale = rootView.getHeight() / (1f * timeColumn.getHeight())
                    * this.lastScale;

        }

        // Example: lastScale 1.2 and a requested 2.4, clamped to 2, give scaleDelta 2 / 1.2 ≈
        // 1.67, the ratio that applyZoom applies to the already scaled sizes.
        this.scaleDelta = this.scale / this.lastScale;
        this.matrix.postScale(this.scaleDelta, this.scaleDelta, -detector
                .getFocusX(), -detector.getFocusY());

        AppLogger.logInfo("newScale " + this.scale
                + " scale Diff " + this.scaleDelta);

        this.lastScale = this.scale;
        applyZoom();
        // Reset so that later pan steps through applyZoom do not resize again.
        this.scaleDelta = 1.0f;
        return true;
    }

    @Override
    public boolean onScaleBegin(final ScaleGestureDetector detector) {
        // Any mode other than 1 keeps ACTION_MOVE from panning while pinching.
        this.touchMode = 2;
        return true;
    }

    @Override
    public void onScaleEnd(final ScaleGestureDetector detector) {
        return;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Every event reaches the scale detector first, so a pinch can change touchMode before the
        // move handling below.
        this.scaleDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            this.touchMode = 1;
            break;
        case MotionEvent.ACTION_UP:
            this.touchMode = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            if (this.touchMode == 1) {
                // Previous minus current: dragging the finger left gives a positive dx, which
                // shifts the view toward the right side of the content.
                int dx = (int) (this.lastTouchX - x);
                int dy = (int) (this.lastTouchY - y);
                this.matrix.postTranslate(dx, dy);
                applyZoom();
            }
            break;
        }
        // Updated on every event, ACTION_DOWN included, so the first move is measured from the
        // touch-down point.
        this.lastTouchX = x;
        this.lastTouchY = y;

        // Returning true keeps the gesture's later events coming to this listener.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (cursor != null) {
            cursor.close();
        }
    }

}
