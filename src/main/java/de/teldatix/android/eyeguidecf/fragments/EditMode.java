/*
 * Two list states: MODIFY enables drag reordering, NORMAL opens tapped items.
 */
package de.teldatix.android.eyeguidecf.fragments;

enum EditMode {
    MODIFY, NORMAL
}
