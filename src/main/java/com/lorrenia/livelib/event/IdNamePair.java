/*
 * Immutable pairing of a numeric item id with its display name, both fixed at construction.
 */
package com.lorrenia.livelib.event;

public class IdNamePair {
    private String itemName;
    private long itemId;

    public IdNamePair(long id, String itemName) {
        this.itemId = id;
        this.itemName = itemName;
    }

    public long getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }
}
