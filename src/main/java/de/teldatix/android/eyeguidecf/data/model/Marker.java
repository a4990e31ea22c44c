/*
 * Declares a package-private class with no fields or methods.
 */
package de.teldatix.android.eyeguidecf.data.model;

class Marker {
}
