/*
 * Adds favorite toggling and an item type to the Displayable contract.
 */
package de.teldatix.android.eyeguidecf.data.model;

public interface Favoritable extends Displayable {
    void setFavorite(boolean isFavorite);

    ItemType getType();
}
