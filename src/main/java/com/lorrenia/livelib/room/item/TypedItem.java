package com.lorrenia.livelib.room.item;

/**
 * A live list item's model (type, data), which the live part's lego factory
 * {@code ReflectiveEqualsHashSupport} compares and hashes.
 */
public class TypedItem {
    public static class Model {
        public int type;
        public Object data;
    }
}
