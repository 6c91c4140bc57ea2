/*
 * Operations a filter processor exposes, implemented by FilterProcessor, which forwards each call
 * to its native processor handle.
 */
package com.lorrenia.stvideosdk.core.processor;

import com.lorrenia.stvideosdk.core.jni.ITextureCallback;

public interface ProcessorApi {
    void setImageTextureCallback(ITextureCallback textureCallback);
    boolean setFilterEnable(int filterId, boolean showFilter);
    boolean setFilterArgs(int filterId, int argId, String args);
    int passFilterChain(int textureId, int textureFrameOut, int vertices, int texCoords);
    void destroy();
}
