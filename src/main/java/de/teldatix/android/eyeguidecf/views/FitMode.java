/*
 * Chooses how BackgroundLoader scales and crops a bitmap to its view.
 */
package de.teldatix.android.eyeguidecf.views;

enum FitMode {
    FIT_XY, CROP_AUTO, FIT_X, FIT_Y, FIT_COMPLETE
}
