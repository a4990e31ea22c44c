/*
 * Chooses which vertical part of a cropped image BackgroundLoader keeps.
 */
package de.teldatix.android.eyeguidecf.views;

enum VerticalAlignment {
    START_Y, CENTER_Y, END_Y
}
