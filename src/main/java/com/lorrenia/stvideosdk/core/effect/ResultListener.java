/*
 * Receives an effect result as category, text value and on/off flag.
 */
package com.lorrenia.stvideosdk.core.effect;

/**
 * 效果处理的结果监听器
 */
public interface ResultListener {
    void onResult(int category, String value, boolean on);
}
