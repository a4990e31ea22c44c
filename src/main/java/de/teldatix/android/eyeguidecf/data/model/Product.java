/*
 * Builds a Product from a cursor row, replacing "|" in the title with line breaks and splitting
 * the hall column on "|". The favorite's modified and deleted values and the note status are
 * fetched from DatabaseManager under the row's persistent id with ItemType.PRODUCT. Equality and
 * hashing use only persistentId. Stands are fetched live from ContentDatabaseManager by row id.
 */
package de.teldatix.android.eyeguidecf.data.model;

import static de.teldatix.android.eyeguidecf.util.AppUtils.getStringColumn;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Produkteintrag aus der DB
 */
public class Product extends Entity implements Flaggable {

    private final String description, stand, info, companyId, logo, web;
    /**
     * hallsRaw keeps the unsplit column. halls stays null when the column is null or empty; "A|B"
     * becomes {"A", "B"}.
     */
    private String hallsRaw;
    private String[] halls;

    /**
     * Private, so fromCursor is the only way to build a Product. titel must be non-null because
     * replaceAll is called on it.
     */
    private Product(String id, final String titel, final String halle, final String stand, final String info,
            final String companyId, final String persistentID, final String logo, final String web,
            final String sortOrder, final String modified, final String deleted, int status) {

        this.id = id;
        description = titel.replaceAll("\\|", "\n");
        hallsRaw = halle;
        if (!StringUtils.isEmpty(halle)) {
            halls = halle.split("\\|");
        }
        this.stand = stand;
        this.info = info;
        this.companyId = companyId;
        this.persistentId = persistentID;
        this.logo = logo;
        this.web = web;
        this.sortOrder = sortOrder;
        this.modifiedDate = modified;
        this.deletedFlag = deleted;
        this.status = status;
    }

    public static Product fromCursor(Cursor cursor) {
        // Read once as the key for the three lookups; the same column is read again for the
        // persistentId field.
        final String persistentId = getStringColumn(cursor, "PERSISTENTE_ID");
        return new Product(getStringColumn(cursor, "ID"), getStringColumn(cursor, "TITEL"),
                getStringColumn(cursor, "HALLE"), getStringColumn(cursor, "STAND"), getStringColumn(cursor, "INFO"),
                getStringColumn(cursor, "FIRMA_ID"), getStringColumn(cursor, "PERSISTENTE_ID"),
                getStringColumn(cursor, "LOGO"), getStringColumn(cursor, "WEB"),
                getStringColumn(cursor, "S_ORDER"),
                DatabaseManager.INSTANCE.getFavoriteField(persistentId, ItemType.PRODUCT, "modified"),
                DatabaseManager.INSTANCE.getFavoriteField(persistentId, ItemType.PRODUCT, "is_deleted"),
                DatabaseManager.INSTANCE.getNoteAsInt(persistentId, ItemType.PRODUCT, "status"));
    }

    @Override
    public String getName() {
        return description;
    }

    public String getInfo() {
        return info;
    }

    @Override
    public boolean equals(Object obj) {

        // The getClass check means a subclass instance never equals a Product. Two products whose
        // persistentId is null are equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            Product other = (Product) obj;
            return persistentId == null ? other.persistentId == null : persistentId.equals(other.persistentId);
        }
    }

    /**
     * The stands (Hall) that show this product.
     */
    public List getStands() {
        return ContentDatabaseManager.INSTANCE.getStandsByProduct(id);
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getLogo() {
        return logo;
    }

    public String getWeb() {
        return web;
    }

    @Override
    public ItemType getType() {
        return ItemType.PRODUCT;
    }

    @Override
    public int hashCode() {
        final int offset = 301;
        // Gives persistentId.hashCode() + 301, or 301 for null, which is consistent with equals.
        int result = persistentId != null ? persistentId.hashCode() : 0;
        return result + offset;
    }
}
