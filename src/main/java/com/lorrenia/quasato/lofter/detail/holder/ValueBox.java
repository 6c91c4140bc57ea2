package com.lorrenia.quasato.lofter.detail.holder;

/**
 * Wrapper around one int, fixed at construction and read through getValue.
 */
public class ValueBox {
    private int value;

    public ValueBox(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
