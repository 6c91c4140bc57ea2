/*
 * Carries a single long in a field that is public and mutable.
 */
package com.lorrenia.quasato.general.event;

/**
 * 同 {@link IntHolder}
 */
public class LongHolder {
    public long value;

    public LongHolder(long value) {
        this.value = value;
    }
}
