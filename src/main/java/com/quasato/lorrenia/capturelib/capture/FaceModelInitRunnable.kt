/*
 * Prepares face engine resources when the FaceEngineManager singleton is not yet initialized. It
 * loads face/faceModel.bin with path type 1 and sets the MNN image-processing option from a remote
 * config flag.
 */
package com.quasato.lorrenia.capturelib.capture

import com.lorrenia.framework.App
import com.lorrenia.framework.preferences.RemoteConfigManager
import com.lorrenia.framework.utils.Logger
import com.lorrenia.stvideosdk.core.FaceEngineManager
import com.lorrenia.stvideosdk.core.face.FDEngineParam
import com.lorrenia.stvideosdk.core.exception.STVideoException

/**
 * 加载FaceEngine
 */
internal object FaceModelInitRunnable : Runnable {
    override fun run() {
        val engineManager = FaceEngineManager.getInstance()
        if (!engineManager.isInitialized()) {
            try {
                // Logs the same remote flag that is passed to setUseMNNForFDImageProcess below.
                Logger.debug("IS_USE_MNN_FOR_FD_IMAGE_PROCESS:::" + RemoteConfigManager.getFlag("is_use_mnn_for_fd_image_process"))
                FaceEngineManager.getInstance()
                    .prepareResource(
                        App.INSTANCE.applicationContext, FDEngineParam.create()
                            .setBinaryPath("face/faceModel.bin")
                            .setPathType(1)
                            .setUseMNNForFDImageProcess(
                                RemoteConfigManager.getFlag("is_use_mnn_for_fd_image_process")
                            )
                    )
            } catch (e: STVideoException) {
                // Failure is only printed and run returns normally; a later run goes through the
                // isInitialized check again.
                e.printStackTrace()
            }
        }
    }
}
