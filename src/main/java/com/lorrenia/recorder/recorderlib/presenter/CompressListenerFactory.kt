/*
 * Gives Gson a ProgressListener whenever it must build one. Every requested type gets the same
 * shared listener, whose onProgress does nothing.
 */
package com.lorrenia.recorder.recorderlib.presenter

import com.google.gson.InstanceCreator
import com.lorrenia.quasato.controller.SMCompressController
import java.lang.reflect.Type

internal class CompressListenerFactory() :
    InstanceCreator<SMCompressController.ProgressListener> {
    override fun createInstance(type: Type): SMCompressController.ProgressListener {
        return createProgressListener(type)
    }

    /**
     * what:压缩监听器 创造者
     */
    private fun createProgressListener(type: Type): SMCompressController.ProgressListener {
        return NoOpProgressListener
    }

    /**
     * Holds no state, so one instance is reused for every createInstance call.
     */
    private object NoOpProgressListener : SMCompressController.ProgressListener {
        override fun onProgress(progress: Int) {
        }
    }
}
