package com.lorrenia.livelib.common.item;

/**
 * A live list item's model (type, data, enabled, index), which the live part's lego factory
 * {@code ReflectiveEqualsHashSupport} compares and hashes; the index is its place in the list.
 */
public class TypedFlagItem {
    public static class Model {
        public int type;
        public Object data;
        public boolean enabled;
        public int index;
    }
}
