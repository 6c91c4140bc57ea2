/*
 * Base for filter processors that each wrap one native processor object addressed by a long
 * handle. The constructor creates that object for the given type, rejects a zero handle with
 * IllegalArgumentException and then initializes its filters. Every ProcessorApi method forwards to
 * a native method together with the handle. Subclasses only choose the type number.
 */
package com.lorrenia.stvideosdk.core.processor;

import com.lorrenia.stvideosdk.core.util.Logger;
import com.lorrenia.stvideosdk.core.jni.ITextureCallback;

public abstract class FilterProcessor implements ProcessorApi {

    /**
     * Set once in the constructor and never cleared, not even by destroy.
     */
    private long processorHandle;

    public FilterProcessor(int processorType) {
        processorHandle = nativeCreateProcessor(processorType);
        if(processorHandle == 0) {
            throw new IllegalArgumentException("Create native processor failed!");
        }
        // The int result of filter initialization is ignored, so a failure here does not stop
        // construction.
        nativeInitFilters(processorHandle);
    }

    /**
     * These are instance natives, so the native side also receives this object along with the
     * handle.
     */
    native long nativeCreateProcessor(int processorType);
    native void nativeDestroyProcessor(long processor);
    native void nativeSetImageTextureCallback(long processor, ITextureCallback callback);
    native boolean nativeSetFilterEnable(long processor, int filterId, boolean enabled);
    native boolean nativeSetFilterArgs(long processor, int filterId, int argId, String arg);
    native int nativePassFilterChain(long processor, int textureId, int vertices, int texCoords, int stLayout);
    native int nativeInitFilters(long processor);

    @Override
    public void setImageTextureCallback(ITextureCallback callback) {
        nativeSetImageTextureCallback(processorHandle, callback);
    }

    @Override
    public boolean setFilterEnable(int filterId, boolean showFilter) {
        Logger.debug("setFilterEnable()-->>" + filterId + ", " + showFilter);
        return nativeSetFilterEnable(processorHandle, filterId, showFilter);
    }

    @Override
    public boolean setFilterArgs(int filterId, int argId, String args) {
        Logger.debug("setFilterArgs()-->>" + filterId + ", " + argId + ", " + args);
        return nativeSetFilterArgs(processorHandle, filterId, argId, args);
    }

    @Override
    public int passFilterChain(int textureId, int textureFrameOut, int vertices, int texCoords) {
        return nativePassFilterChain(processorHandle, textureId, textureFrameOut, vertices, texCoords);
    }

    @Override
    public void destroy() {
        nativeDestroyProcessor(processorHandle);
    }
}
