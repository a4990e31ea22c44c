/*
 * Common view of an item: title, subtitle and name for display, plus conversion to a Document
 * record that may fail with DocumentException.
 */
package de.teldatix.android.eyeguidecf.data.model;

import de.teldatix.common.parser.document.Document;
import de.teldatix.common.parser.document.DocumentException;

public interface Displayable {

    String getTitle();

    String getSubtitle();

    String getName();

    Document toRecord() throws DocumentException;

}
