/*
 * Supplies a timestamp in milliseconds as a long.
 */
package com.lorrenia.stvideosdk.core.model;

public interface TimestampSource {

    long getTimestampMillis();
}
