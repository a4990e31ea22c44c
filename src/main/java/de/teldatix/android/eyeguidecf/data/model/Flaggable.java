/*
 * Adds no methods to Favoritable.
 */
package de.teldatix.android.eyeguidecf.data.model;

public interface Flaggable extends Favoritable {

}
