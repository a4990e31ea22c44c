/*
 * Enumerates the app's content screens; the constants carry no data.
 */
package de.teldatix.android.eyeguidecf.data.model;

/**
 * All content screens
 */
public enum ScreenType {
    HTML_FAVORITES, CATALOG, QUICKLINKS, HIGHLIGHTS, INFO, MAP, WCFINDER, QRSCANNER, RSS
}
