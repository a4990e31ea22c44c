/*
 * Empty package-private class with no members or behavior.
 */
package de.teldatix.android.eyeguidecf.data.model;

class Placeholder {
}
