/*
 * Chooses which horizontal part of a cropped image BackgroundLoader keeps.
 */
package de.teldatix.android.eyeguidecf.views;

enum HorizontalAlignment {
    START_X, CENTER_X, END_X
}
