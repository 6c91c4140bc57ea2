/*
 * Source that can be polled for progress as a single float value.
 */
package com.lorrenia.stvideosdk.core.model;

public interface ProgressSource {

    float getProgress();
}
