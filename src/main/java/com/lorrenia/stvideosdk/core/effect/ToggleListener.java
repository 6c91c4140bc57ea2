/*
 * Receives on/off changes of a simple switch, tagged with its category.
 */
package com.lorrenia.stvideosdk.core.effect;

/**
 * 简单开关组件监听器
 */
public interface ToggleListener {
    void onToggle(int category, boolean on);
}
