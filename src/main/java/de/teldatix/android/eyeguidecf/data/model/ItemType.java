/*
 * Kinds of catalog items; Company, Product and Talk each report theirs.
 */
package de.teldatix.android.eyeguidecf.data.model;

public enum ItemType {

    THEME, TALK, COMPANY, PRODUCT, PERSON, BRAND, INFO, BOOKMARK;
}
