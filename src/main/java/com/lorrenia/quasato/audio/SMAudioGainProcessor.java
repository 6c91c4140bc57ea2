/*
 * Wraps a native engine that applies a gain to a vocal file and writes the result to an output
 * path. The native library is loaded and native_setup is run once, when the class is loaded. Each
 * instance creates its native state in the constructor. init, setCallback and start turn any
 * nonzero native status into SMAudioException. stop, release and cancel hand their native calls to
 * AsyncTask's background executor and return at once.
 */
package com.lorrenia.quasato.audio;

import android.os.AsyncTask;

import com.lorrenia.framework.utils.Logger;
import com.lorrenia.quasato.audio.exception.SMAudioException;
import com.lorrenia.quasato.audio.parms.ICorrectionCallback;
import com.lorrenia.quasato.utils.AudioEngineProvider;

public class SMAudioGainProcessor {
    /**
     * The native status that means success; any other value is put into the thrown exception.
     */
    private static final int SUCCESS = 0;
    //供Native层使用，不可修改名字
    private long mNativeContext; // accessed by native methods

    static {
        AudioEngineProvider.loadLibrary();
        native_setup();
    }

    public SMAudioGainProcessor() {
        native_create();
    }


    public void init(String srcVocalPath, String outFilePath, float gain)
            throws SMAudioException {
        Logger.debug("gain:" + gain + "\n srcVocalPath:" + srcVocalPath + "\n outFilePath:" + outFilePath);
        int ret = native_init(srcVocalPath, outFilePath, gain);
        if (ret != SUCCESS) {
            // The native code is kept in the exception so callers can tell why init failed.
            throw new SMAudioException(ret, "native init error!");
        }
    }

    private final native int native_init(String srcVocalPath, String outFilePath, float gain);


    /**
     * 设置回调函数
     *
     * @param callback
     * @throws SMAudioException
     */
    public void setCallback(ICorrectionCallback callback) throws SMAudioException {
        int ret = native_setCallback(callback);
        if (ret != SUCCESS) {
            throw new SMAudioException(ret, "native setCallback error!");
        }
    }

    private final native int native_setCallback(ICorrectionCallback callback);


    public void start() throws SMAudioException {
        int ret = native_start();
        if (ret != SUCCESS) {
            throw new SMAudioException(ret, "native start error!");
        }
    }

    private final native int native_start();

    public void cancel() {
        // A single task runs stop and then release, so release never begins before stop returns.
        AsyncTask.execute(() -> {
            native_stop();
            native_release();
        });
    }

    /**
     * 停止处理
     */
    public void stop() {
        // Returns before the native stop has run.
        AsyncTask.execute(() -> native_stop());
    }

    private final native int native_stop();


    /**
     * 释放native层内存
     */
    public void release() {
        // Like stop, this returns before the native memory is freed.
        AsyncTask.execute(() -> native_release());
    }

    private final native void native_release();


    private static final native int native_setup();

    private final native int native_create();
}
