/*
 * Stand-in (stubs/) for the filter processors of the video SDK's native library (libstvideo_core):
 * a Robolectric shadow of FilterProcessor's native methods (and so of its processors
 * FilterProcessorMode1 and FilterProcessorMode5), registered for every run
 * (src/test/resources/robolectric.properties). As a plain filter chain: each processor gets a handle
 * of its own, takes its filters' switches and arguments, and hands each frame's texture on as it is.
 */
package com.lorrenia.stvideosdk.shadow;

import com.lorrenia.stvideosdk.core.jni.ITextureCallback;
import com.lorrenia.stvideosdk.core.processor.FilterProcessor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

@Implements(FilterProcessor.class)
public class ShadowFilterProcessor {

    /** The handles given out, by all the native processors (the mix processor's too). */
    static final AtomicLong handles = new AtomicLong();

    @Implementation
    protected long nativeCreateProcessor(int processorType) {
        return handles.incrementAndGet();
    }

    @Implementation
    protected int nativeInitFilters(long processor) {
        return 0;
    }

    @Implementation
    protected void nativeSetImageTextureCallback(long processor, ITextureCallback callback) {
    }

    @Implementation
    protected boolean nativeSetFilterEnable(long processor, int filterId, boolean enabled) {
        return true;
    }

    @Implementation
    protected boolean nativeSetFilterArgs(long processor, int filterId, int argId, String arg) {
        return true;
    }

    /** FilterProcessor.passFilterChain hands the frame's face count, its texture and its size: the texture goes on. */
    @Implementation
    protected int nativePassFilterChain(long processor, int faces, int texture, int width, int height) {
        return texture;
    }

    @Implementation
    protected void nativeDestroyProcessor(long processor) {
    }
}
