/*
 * Chooses how section keys are derived: name, hall or date.
 */
package de.teldatix.android.eyeguidecf.adapter;

public enum SortMode {

	SORT_NAME, SORT_HALL, SORT_TIME;

}
