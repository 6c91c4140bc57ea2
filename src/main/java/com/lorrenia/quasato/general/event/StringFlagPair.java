/*
 * Pairs a string with a boolean; the fields are package-private, so code outside the package reads
 * them only through the getters.
 */
package com.lorrenia.quasato.general.event;

/**
 * <String,boolean>的数值对
 */
public class StringFlagPair {
    String value;
    boolean flag;

    public String getValue() {
        return value;
    }

    public boolean isFlag() {
        return flag;
    }

    public StringFlagPair(String value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }
}
