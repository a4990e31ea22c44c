/*
 * Contract for an object that reports ready and loading state and can reload, clear or refresh.
 */
package de.teldatix.android.eyeguidecf.views;

public interface StateListener {
    public boolean isReady();
    public boolean isLoading();
    public void reload();
    public void clear();
    public void refresh();
}
