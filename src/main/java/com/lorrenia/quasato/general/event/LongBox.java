/*
 * Boxes one public long, which callers may reassign after construction.
 */
package com.lorrenia.quasato.general.event;

/**
 * 同 Holder
 */
public class LongBox {
    public long value;

    public LongBox(long value) {
        this.value = value;
    }
}
