package com.lorrenia.livelib.room.item;

/**
 * A live list item's model (data, enabled), which the live part's lego factory
 * {@code ReflectiveEqualsHashSupport} compares and hashes.
 */
public class FlagItem {
    public static class Model {
        public Object data;
        public boolean enabled;
    }
}
