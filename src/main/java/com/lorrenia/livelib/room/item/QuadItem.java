package com.lorrenia.livelib.room.item;

/**
 * A live list item's model (first, second, third, fourth, index), which the live part's lego factory
 * {@code ReflectiveEqualsHashSupport} compares and hashes; the index is its place in the list.
 */
public class QuadItem {
    public static class Model {
        public Object first;
        public Object second;
        public Object third;
        public Object fourth;
        public int index;
    }
}
