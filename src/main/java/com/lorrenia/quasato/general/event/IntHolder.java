/*
 * Wraps one public, mutable int value set through the constructor.
 */
package com.lorrenia.quasato.general.event;

public class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
