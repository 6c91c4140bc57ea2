/*
 * Stand-in (stubs/) for the video mix processor of the video SDK's native library
 * (libstvideo_core): a Robolectric shadow of MultipleVideoMixProcessor's native methods, registered
 * for every run (src/test/resources/robolectric.properties). As a plain mixer with nothing to mix
 * in: it gets a handle, takes its filters' switches and arguments, and hands each frame's texture on
 * as it is.
 */
package com.lorrenia.stvideosdk.shadow;

import com.lorrenia.stvideosdk.core.jni.ITextureCallback;
import com.lorrenia.stvideosdk.core.processor.MultipleVideoMixProcessor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MultipleVideoMixProcessor.class)
public class ShadowMultipleVideoMixProcessor {

    @Implementation
    protected long nativeCreateProcessor() {
        return ShadowFilterProcessor.handles.incrementAndGet();
    }

    @Implementation
    protected int nativeInit(long processor) {
        return 0;
    }

    @Implementation
    protected void nativeSetImageTextureCallback(long processor, ITextureCallback callback) {
    }

    @Implementation
    protected boolean nativeSetFilterEnable(long processor, int filterId, boolean showFilter) {
        return true;
    }

    @Implementation
    protected boolean nativeSetFilterArgs(long processor, int filterId, int argId, String args) {
        return true;
    }

    @Implementation
    protected int nativeProcess(long processor, int textureId, int textureWidth, int textureHeight, long timeMs) {
        return textureId;
    }

    @Implementation
    protected void nativeDestroyProcessor(long processor) {
    }
}
