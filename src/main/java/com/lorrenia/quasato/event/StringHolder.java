/*
 * Holds one public, mutable String text, stored as passed, null included.
 */
package com.lorrenia.quasato.event;

/**
 * 单个字符串事件容器
 */
public class StringHolder {
    public StringHolder(String text) {
        this.text = text;
    }

    public String text;
}
