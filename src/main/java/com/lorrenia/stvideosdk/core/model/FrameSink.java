/*
 * Marker interface with no methods; RenderDispatcher only checks that one is set before posting
 * frames.
 */
package com.lorrenia.stvideosdk.core.model;

public interface FrameSink {
}
