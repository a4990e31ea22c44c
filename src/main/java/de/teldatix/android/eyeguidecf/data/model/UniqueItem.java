/*
 * Holds a numbered item with a count, an enabled flag, a token, a label and a note. equals and
 * hashCode depend on the number alone. Each instance also gets its own random uuid, so two items
 * that are equal by number still have different uuids.
 */
package de.teldatix.android.eyeguidecf.data.model;

import java.util.UUID;

public class UniqueItem  {

    UUID uuid ;
    UUID token;
    int number;
    int count;
    boolean enabled;
    String label;
    String note;

    public UniqueItem(int number, int count, boolean enabled, UUID token, String label) {
        // A fresh random UUID for each instance, independent of number and token.
        uuid = UUID.randomUUID();
        this.number = number;
        this.count = count;
        this.enabled = enabled;
        this.token = token;
        this.label = label;
        this.note = "";
    }

    /**
     * Leaves count at the int default of 0 until setCount is called.
     */
    public UniqueItem(int number, boolean enabled, UUID token, String label) {
        uuid = UUID.randomUUID();
        this.number = number;
        this.enabled = enabled;
        this.token = token;
        this.label = label;
        this.note = "";
    }

    public int getNumber() {
        return number;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCount() {
        return count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getNote() {
        return note;
    }

    /**
     * Items with the same number are equal and share a hash code.
     */
    @Override
	public boolean equals(Object object) {
		boolean sameObject = false;
		if (object instanceof UniqueItem){
            UniqueItem obj = (UniqueItem) object;
            sameObject = this.getNumber() == obj.getNumber();
		}
		return sameObject;
	}

    @Override
    public int hashCode() {
        // Returning the number puts equal items in the same hash bucket; for example, two items
        // numbered 7 both hash to 7.
        return getNumber();
    }
}
