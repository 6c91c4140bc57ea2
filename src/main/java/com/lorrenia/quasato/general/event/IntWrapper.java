/*
 * Boxes a single public int that can be reassigned after construction.
 */
package com.lorrenia.quasato.general.event;

/**
 * 同 {@link IntHolder}
 */
public class IntWrapper {
    public int value;

    public IntWrapper(int value) {
        this.value = value;
    }
}
