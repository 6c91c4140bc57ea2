/*
 * Pairs a long id with an int count, both public and mutable.
 */
package com.lorrenia.quasato.general.event;

/**
 * Long int 数值对
 */
public class LongIntPair {
    public long id;
    public int count;

    public LongIntPair(long id, int count) {
        this.id = id;
        this.count = count;
    }
}
