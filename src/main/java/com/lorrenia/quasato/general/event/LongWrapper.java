/*
 * Boxes one public long set by the constructor and reassignable later.
 */
package com.lorrenia.quasato.general.event;

/**
 * 同 {@link IntHolder}
 */
public class LongWrapper {
    public long value;

    public LongWrapper(long value) {
        this.value = value;
    }
}
