package com.lorrenia.livelib.extra.item;

/**
 * A live list item's model (type, first, second, enabled, index), which the live part's lego factory
 * {@code ReflectiveEqualsHashSupport} compares and hashes; the index is its place in the list.
 */
public class PairTypedFlagItem {
    public static class Model {
        public int type;
        public Object first;
        public Object second;
        public boolean enabled;
        public int index;
    }
}
