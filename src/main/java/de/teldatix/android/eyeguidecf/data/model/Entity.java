/*
 * Base for items that can be marked as favorites, using an integer status where any value above
 * zero means favorite. Changing the status stamps a UTC modified date, writes a matching Favorite
 * row through DatabaseManager and reports the change to analytics. toRecord exports the persistent
 * id, the modified date and the deletion flag.
 */
package de.teldatix.android.eyeguidecf.data.model;

import de.teldatix.common.parser.document.Document;
import de.teldatix.common.parser.document.DocumentException;
import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.database.DatabaseManager;
import de.teldatix.android.eyeguidecf.util.Analytics;
import de.teldatix.android.eyeguidecf.util.AppUtils;

public abstract class Entity extends BaseItem implements Favoritable {

    protected String modifiedDate;
    protected String deletedFlag;
    protected int status;

    public Entity() {
        super();
    }

    public boolean isFavorite() {
        return getStatus() > 0;
    }

    /**
     * Does nothing when the status is unchanged. Otherwise it looks up the favorite by the numeric
     * id and the ordinal of the item type, creates one if none exists, and saves it with the new
     * status; status 0 marks it deleted. For example, going from 0 to 2 saves status 2 with
     * deleted set to false.
     */
    public void setStatus(int itemStatus) {
        int status = getStatus();
        if (status != itemStatus) {
            modifiedDate = AppUtils.getUtcTimestamp();
            boolean deleted = itemStatus == 0;
            this.status = itemStatus;
            // getId must parse as an int. Company returns its parent's id here.
            int entityId = Integer.valueOf(getId());
            ItemType itemType = getType();
            Favorite favorite = DatabaseManager.INSTANCE.getFavorite(entityId, itemType.ordinal());
            if (favorite == null) {
                favorite = new Favorite(this);
            }
            favorite.setDeleted(deleted);
            favorite.setModifiedDate(modifiedDate);
            favorite.setStatus(itemStatus);
            favorite.save();

            // An analytics failure is only logged, so the favorite already saved is kept.
            try {
                Analytics.getInstance().trackFavorite(this, itemStatus);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    @Override
    public void setFavorite(boolean isFavorite) {
        // Maps true to status 1 and false to status 0. The call is skipped when the favorite state
        // already matches, so a status of 2 stays 2 when the item is set as a favorite again.
        if (isFavorite() != isFavorite) {
            if (isFavorite) {
                setStatus(1);
            } else {
                setStatus(0);
            }
        }
    }

    @Override
    public Document toRecord() throws DocumentException  {
        Document rec = new Document();
        rec.put("Id", persistentId);
        rec.put("ModifiedDate", modifiedDate);
        // Only "1" sets IsDeleted.
        if ("1".equals(deletedFlag)) {
            rec.putBoolean("IsDeleted", true);
        }
        return rec;
    }

    /**
     * Defaults to the persistent id; setStatus parses whatever this returns as an int.
     */
    protected String getId() {
        return persistentId;
    }

    public int getStatus() {
        return status;
    }
}
