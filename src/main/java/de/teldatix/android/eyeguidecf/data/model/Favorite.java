/*
 * Represents one favorite row that links a content item by numeric id and ItemType. It is built
 * either from an Entity, when Entity.setStatus finds no stored favorite, or from a database
 * cursor. save chooses between insert and update depending on whether the row id is still -1.
 * getEntity resolves the linked item through ContentDatabaseManager on demand and keeps the
 * result. The type is stored as its enum ordinal, so the order of the ItemType constants must stay
 * the same for stored rows to map back.
 */
package de.teldatix.android.eyeguidecf.data.model;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.util.AppUtils;

public class Favorite {
    /**
     * -1 marks a favorite created from an Entity rather than read from a stored row; save relies
     * on this.
     */
    private Integer id = -1;
    private int entityId;
    private ItemType type;
    private String url = "";
    private String modifiedDate = null;
    private boolean deleted = false;
    private Integer status = 1;
    private Integer serverStatus = -1;
    private Entity cachedEntity;

    private Favorite() {
    }

    /**
     * Maps the stored ordinal back to ItemType; a value outside the enum's range throws
     * ArrayIndexOutOfBoundsException.
     */
    private Favorite(
        int id,
        int persistentId,
        int type,
        String url,
        String modifiedDate,
        String deleted,
        int status
    ) {
        this.id = id;
        this.entityId = persistentId;
        this.type = ItemType.values()[type];
        this.modifiedDate = modifiedDate;
        // The column holds 1/0.
        this.deleted = "1".equals(deleted);
        this.status = status;
        this.url = url;
    }

    /**
     * The id is the entity's subtitle parsed as an int, so a non-numeric subtitle throws
     * NumberFormatException. The kinds are checked in order, and an entity matching none of the
     * listed kinds keeps a null type.
     */
    public Favorite(Entity entity) {
        this.entityId = Integer.valueOf(entity.getSubtitle());
        if (entity instanceof Talk) {
            this.type = ItemType.TALK;
        } else if (entity instanceof Company) {
            // Child companies are favorited under their parent's persistent id, which matches
            // Company.getId.
            Company parent = ((Company) entity).getParent();
            this.entityId = Integer.valueOf(parent != null ? parent.persistentId : entity.getSubtitle());
            this.type = ItemType.COMPANY;
        } else if (entity instanceof Product) {
            this.type = ItemType.PRODUCT;
        } else if (entity instanceof Brand) {
            this.type = ItemType.BRAND;
        } else if (entity instanceof ContentItem) {
            this.type = ItemType.INFO;
        }
    }

    /**
     * Reads the cursor's current row; the row id comes from the _id column, matched without regard
     * to case.
     */
    public static Favorite fromCursor(Cursor cursor) {
        return new Favorite(
            cursor.getInt(AppUtils.getColumnIndexIgnoreCase(cursor, "_id")),
            AppUtils.getIntegerColumn(cursor, "entity_id"),
            AppUtils.getIntegerColumn(cursor, "type"),
            AppUtils.getStringColumn(cursor, "url"),
            AppUtils.getStringColumn(cursor, "modified"),
            AppUtils.getStringColumn(cursor, "is_deleted"),
            AppUtils.getIntegerColumn(cursor, "status")
        );
    }

    /**
     * Looks the item up only while nothing is cached, so a lookup that returns null is tried again
     * on the next call. Brands and info items are found by id, and the other types by persistent
     * id.
     */
    public Entity getEntity() {
        if (cachedEntity == null) {
            switch (type) {
                case COMPANY:
                    cachedEntity = ContentDatabaseManager.INSTANCE.getCompanyByPersistentId(Integer.toString(entityId));
                    break;
                case TALK:
                    cachedEntity = ContentDatabaseManager.INSTANCE.getTalkByPersistentId(Integer.toString(entityId));
                    break;
                case PRODUCT:
                    cachedEntity = ContentDatabaseManager.INSTANCE.getProductByPersistentId(Integer.toString(entityId));
                    break;
                case BRAND:
                    cachedEntity = ContentDatabaseManager.INSTANCE.getBrandById(Integer.toString(entityId));
                    break;
                case INFO:
                    cachedEntity = ContentDatabaseManager.INSTANCE.getPressInfoById(Integer.toString(entityId));
                    break;
            }
        }
        return cachedEntity;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Integer getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getServerStatus() {
        return serverStatus;
    }

    public int getEntityId() {
        return entityId;
    }

    public ItemType getType() {
        return type;
    }

    /**
     * A favorite created from an Entity still has id -1 and is inserted; one read from the
     * database carries its row id and is updated.
     */
    public void save() {
        if (id == -1) {
            DatabaseManager.INSTANCE.insertFavorite(this);
        } else {
            DatabaseManager.INSTANCE.updateFavorite(this);
        }
    }

}
