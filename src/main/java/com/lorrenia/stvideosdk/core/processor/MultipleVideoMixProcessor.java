/*
 * Wraps a native video mixing processor through a long handle, much like FilterProcessor, but
 * without ProcessorApi and with init as a separate call. The constructor only creates the native
 * object and throws IllegalArgumentException on a zero handle. setStatus and seekPlayTime become
 * nativeSetFilterArgs calls on filter 5300 and are gated by the enabled flag, which
 * setFilterEnable updates. process hands one texture to native code with its size and a timestamp
 * in milliseconds.
 */
package com.lorrenia.stvideosdk.core.processor;

import com.lorrenia.stvideosdk.core.util.Logger;
import com.lorrenia.stvideosdk.core.jni.ITextureCallback;

public class MultipleVideoMixProcessor {

    private long processorHandle;

    /**
     * Holds the last value passed to setFilterEnable for any filterId. While it is false,
     * setStatus and seekPlayTime skip native code and return true.
     */
    private boolean enabled = false;

    public MultipleVideoMixProcessor() {
        processorHandle = nativeCreateProcessor();
        if(processorHandle == 0) {
            throw new IllegalArgumentException("Create native processor failed!");
        }
    }

    public void init() {
        nativeInit(processorHandle);
    }

    public void setImageTextureCallback(ITextureCallback textureCallback) {
        nativeSetImageTextureCallback(processorHandle, textureCallback);
    }

    public boolean setFilterEnable(int filterId, boolean showFilter) {
        Logger.debug("setFilterEnable()-->>" + filterId + ", " + showFilter);
        // The flag changes before the native call and keeps its new value even if that call
        // returns false.
        enabled = showFilter;
        return nativeSetFilterEnable(processorHandle, filterId, showFilter);
    }

    public boolean setFilterArgs(int filterId, int argId, String args) {
        Logger.debug("setFilterArgs()-->>" + filterId + ", " + argId + ", " + args);
        return nativeSetFilterArgs(processorHandle, filterId, argId, args);
    }

    /**
     * Statuses 1 to 4 map to argument ids 5311 to 5314 with an empty string, so 3 sends 5313, and
     * any other status returns false. While disabled, every status, even 9, returns true without a
     * native call.
     */
    public boolean setStatus(int status) {
        Logger.debug("setStatus()-->>status = " + status);
        if(!enabled) {
            return true;
        }
        switch (status) {
            case 1:
                return nativeSetFilterArgs(processorHandle, 5300, 5311, "");
            case 2:
                return nativeSetFilterArgs(processorHandle, 5300, 5312, "");
            case 3:
                return nativeSetFilterArgs(processorHandle, 5300, 5313, "");
            case 4:
                return nativeSetFilterArgs(processorHandle, 5300, 5314, "");
            default:
                break;
        }
        return false;
    }

    public boolean seekPlayTime(int timeMs) {
        Logger.debug("seekPlayTime()-->>enable = " + enabled + ", timeMs = " + timeMs);
        if(!enabled) {
            return true;
        }
        // The time goes under argument id 5321 as a decimal string, so 1500 is sent as "1500".
        return nativeSetFilterArgs(processorHandle, 5300, 5321, String.valueOf(timeMs));
    }

    /**
     * timeMs is passed on as a long here, while seekPlayTime takes an int.
     */
    public int process(int textureId, int textureWidth, int textureHeight, long timeMs) {
        return nativeProcess(processorHandle, textureId, textureWidth, textureHeight, timeMs);
    }

    public void destroy() {
        // The handle is not reset here, so it keeps its value after the native processor is
        // destroyed.
        nativeDestroyProcessor(processorHandle);
    }

    native long nativeCreateProcessor();
    native void nativeDestroyProcessor(long processor);
    native void nativeSetImageTextureCallback(long processor, ITextureCallback ITextureCallback);
    native boolean nativeSetFilterEnable(long processor, int filterId, boolean showFilter);
    native boolean nativeSetFilterArgs(long processor, int filterId, int argId, String args);
    native int nativeInit(long processor);
    native int nativeProcess(long processor, int textureId, int textureWidth, int textureHeight, long timeMs);
}
