package com.lorrenia.livelib.list;

/**
 * A live list item's model (type, first, second, index), which the live part's lego factory
 * {@code ReflectiveEqualsHashSupport} compares and hashes; the index is its place in the list.
 */
public class PrimaryItem {
    public static class Model {
        public int type;
        public Object first;
        public Object second;
        public int index;
    }
}
