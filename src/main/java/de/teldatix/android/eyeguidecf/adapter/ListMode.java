/*
 * Marks whether SectionCursorAdapter shows one cursor or merged sections.
 */
package de.teldatix.android.eyeguidecf.adapter;

public enum ListMode {
    STANDARD,
    COMBOLIST
}
