/*
 * Holds one agenda entry: a start time, a duration in whole minutes, a title, an optional link and
 * layout values that AgendaFragment fills in (width share of a day column, slot index, group
 * size). The static overlaps test compares two entries as time intervals.
 */
package de.teldatix.android.eyeguidecf.agenda;

import android.net.Uri;

import java.util.Calendar;
import java.util.Date;

public class AgendaEvent {

    private float widthPercent;
    private Calendar start = Calendar.getInstance();
    private int durationMinutes;
    private String title;
    private int conflictIndex;
    private int groupSize;
    private Uri uri;

    public AgendaEvent(final Date start, final Date end, final String title) {
        this.start.setTime(start);
        // Rounds to the nearest minute, so a 90-second span gives 1.5, which rounds to 2.
        this.durationMinutes = Math.round((end.getTime() - start.getTime()) / 60000f);
        this.title = title;
        // 100 is the full width of a day column, which AgendaFragment draws 100 dp wide.
        this.widthPercent = 100;
        this.conflictIndex = 0;
    }

    /**
     * Intervals are half-open: one ending at 10:00 and one starting at 10:00 do not overlap, while
     * two entries with the same start always overlap, even with zero duration.
     */
    public static boolean overlaps(final AgendaEvent e1, final AgendaEvent e2) {
        long start1 = e1.getStart().getTimeInMillis();
        long start2 = e2.getStart().getTimeInMillis();
        long end1 = start1 + e1.getDurationMinutes() * 60 * 1000L;
        long end2 = start2 + e2.getDurationMinutes() * 60 * 1000L;

        return !((start2 < start1) && (end2 <= start1) || (start1 < start2)
                && (end1 <= start2));
    }

    /**
     * Returns the event's own Calendar, so a caller that changes it moves the event.
     */
    public Calendar getStart() {
        return start;
    }

    public void setWidthPercent(final float widthPercent) {
        this.widthPercent = widthPercent;
    }

    public void setGroupSize(final int groupSize) {
        this.groupSize = groupSize;
    }

    public void setUri(final Uri uri) {
        this.uri = uri;
    }

    public int getDurationMinutes() {
        return this.durationMinutes;
    }

    public void setConflictIndex(final int conflictIndex) {
        this.conflictIndex = conflictIndex;
    }

    public String getTitle() {
        return this.title;
    }

    public float getWidthPercent() {
        return this.widthPercent;
    }

    public int getConflictIndex() {
        return this.conflictIndex;
    }

    public Uri getUri() {
        return this.uri;
    }

}
