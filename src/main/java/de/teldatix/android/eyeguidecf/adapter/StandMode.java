/*
 * Selects whether wheel items show whole texts, first words or the rest.
 */
package de.teldatix.android.eyeguidecf.adapter;

public enum StandMode {

	STAND_POSTFIX, STAND_PREFIX, STANDARD;

}
