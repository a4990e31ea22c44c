/*
 * Pairs a catalog entry's name with its id for display.
 */
package de.teldatix.android.eyeguidecf.data.model;

/**
 * Name/ID-Paar eines Katalogeintrags
 */
public class NamedId {
    private String name;
    private String id;

    public NamedId(String name, String id){
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        // For name "Foo" and id "7", this gives "name Foo id 7".
        return "name "  + this.name + " id " + this.id;
    }
}
