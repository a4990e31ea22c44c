/*
 * A callback with one no-argument method for reporting that an action happened.
 */
package de.teldatix.android.eyeguidecf.views;

public interface OnActionListener {

    void onAction();
}
