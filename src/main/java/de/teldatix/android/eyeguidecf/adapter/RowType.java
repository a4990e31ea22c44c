/*
 * Last setup an ItemHolder's row received; INITIAL means none yet.
 */
package de.teldatix.android.eyeguidecf.adapter;

public enum RowType {
    INITIAL,
    ENTITY,
    SEPARATOR
}
