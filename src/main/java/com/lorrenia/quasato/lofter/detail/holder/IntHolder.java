package com.lorrenia.quasato.lofter.detail.holder;

/**
 * Wrapper around one int, fixed at construction and read through getValue.
 */
public class IntHolder {
    private int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
