package com.lorrenia.livelib.room.item;

/**
 * A live list item's model (first, second), which the live part's lego factory
 * {@code ReflectiveEqualsHashSupport} compares and hashes.
 */
public class PairItem {
    public static class Model {
        public Object first;
        public Object second;
    }
}
