/*
 * Value key combining a string key, a label, a UUID and an active flag. Equality and hashing use
 * only the key and the UUID.
 */
package de.teldatix.android.eyeguidecf.data.model;

import java.util.Objects;
import java.util.UUID;

/**
 * Combined key.
 * 
 * Consists of the string key, a label and a UUID.
 */

public class EntityKey {

    private String key;
    private String label;
    private UUID uuid;
    private boolean active;

    public EntityKey(String key, String label, UUID uuid) {
        this.key = key;
        this.label = label;
        this.uuid = uuid;
        // The three-argument constructor always marks the key active.
        this.active = true;
    }

    public EntityKey(String key, String label, UUID uuid, boolean active) {
        this.key = key;
        this.label = label;
        this.uuid = uuid;
        this.active = active;
    }

    public static EntityKey forUuid(UUID uuid, boolean active) {
        return new EntityKey(null, null, uuid, active);
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public UUID getUuid() {
        return uuid;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * label and active are ignored, so an active key and an inactive key with the same key and
     * UUID are equal. For any object that is not an EntityKey, including null, Object.equals
     * compares identity and returns false.
     */
    @Override
    public boolean equals(Object o) {

        // Keys built by forUuid have a null key.
        if (o instanceof EntityKey)
            return Objects.equals(((EntityKey) o).getUuid(), this.uuid) && Objects.equals(((EntityKey) o).key, this.key);
        else
            return super.equals(o);
    }

    @Override
    public int hashCode() {
        final int prime = 53;
        // The result is (keyHash + 371) * 53 + uuidHash. With both values null, that is 371 * 53 =
        // 19663.
        int result = (key != null ? key.hashCode() : 0) + 371;
        result = result * prime + (uuid != null ? uuid.hashCode() : 0);
        return result;
    }
}
