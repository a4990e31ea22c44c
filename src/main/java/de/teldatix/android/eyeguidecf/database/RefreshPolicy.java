package de.teldatix.android.eyeguidecf.database;

import java.util.Date;

/**
 * Defines the refresh intervals of different resources
 */
public enum RefreshPolicy {

    /**
     * DAILY is 1000*60*60*24 = 86,400,000 ms; this fits in int arithmetic, but a longer interval
     * in days could overflow before widening to long.
     */
    NEVER(Long.MAX_VALUE), ON_START(0), DAILY(1000 * 60 * 60 * 24);

    private static String[] labels = null;

    private final long intervalMillis;

    private RefreshPolicy(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /* Sets the labels that are used to display a refresh policy option */
    public static void setLabels(String[] l) {
        labels = l;
    }

    /**
     * @return Interval of RefreshPolicy in Milliseconds
     */
    public long getIntervalMillis() {
        return intervalMillis;
    }

    /**
     * Checks whether more than the refresh interval has passed since the given
     * timestamp.
     * 
     * Example: Refresh interval = 24h, lastRefresh = 29h ago -> "is due" is
     * true
     * 
     * @param lastRefresh
     *            Absolute timestamp of the last refresh
     * @return true if a refresh is due
     */
    public boolean isDue(long lastRefresh) {
        // The comparison is strict, so an elapsed time exactly equal to the interval is not yet
        // due. ON_START with interval 0 is due whenever any time has passed, and NEVER can only
        // become due if lastRefresh is negative.
        return new Date().getTime() - lastRefresh > getIntervalMillis();
    }

    /** Gets the external Label of the refresh options */
    public String getLabel() {
        // Labels are indexed by ordinal, so the array passed to setLabels must follow the constant
        // order NEVER, ON_START, DAILY. Before setLabels is called the label is an empty string.
        return labels != null ? labels[this.ordinal()] : "";
    }
}
