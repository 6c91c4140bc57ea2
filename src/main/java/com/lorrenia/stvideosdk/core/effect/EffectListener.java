/*
 * Receives effect events as category, event code and text value, and per-category enable changes.
 */
package com.lorrenia.stvideosdk.core.effect;

/**
 * 效果的处理结果监听器
 */
public interface EffectListener {
    void onEvent(int category, int which, String value);
    void onEnabledChanged(int category, boolean enabled);
}
