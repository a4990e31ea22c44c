/*
 * An empty package-private class with no members or behaviour.
 */
package de.teldatix.android.eyeguidecf.activities;

class AppVersionSwitchMap {

}
