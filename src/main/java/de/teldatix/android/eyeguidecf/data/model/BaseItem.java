/*
 * Shared base for catalog items that holds the id, persistent id and sort order. As a Displayable
 * it shows the id as title and the persistent id as subtitle, and it produces no record.
 */
package de.teldatix.android.eyeguidecf.data.model;

import de.teldatix.common.parser.document.Document;
import de.teldatix.common.parser.document.DocumentException;

public abstract class BaseItem implements Displayable {

    protected String id = null; // ID

    protected String persistentId = null; // PERSISTENTE_ID

    protected String sortOrder;

    @Override
    public String getTitle() {
        return id;
    }

    @Override
    public String getSubtitle() {
        return persistentId;
    }

    @Override
    public Document toRecord() throws DocumentException {
        // NOP
        return null;
    }
}
