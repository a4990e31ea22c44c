package de.teldatix.common.parser.document;

import java.util.ArrayList;

/**
 * The elements of a list in a document: nested records are {@link Document}s, other values as read.
 */
public class DocumentList extends ArrayList<Object> {
}
