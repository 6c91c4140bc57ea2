package com.lorrenia.livelib.room.pk.item;

/**
 * A live list item's model (data, index), which the live part's lego factory
 * {@code ReflectiveEqualsHashSupport} compares and hashes; the index is its place in the list.
 */
public class PkItem {
    public static class Model {
        public Object data;
        public int index;
    }
}
