/*
 * Prepares a capture directory and a video capture scheduler, then passes render size, preview
 * start and stop, and release calls on to that scheduler. initialize must run first: it creates
 * the directory when missing, records video.mp4 inside it, builds the scheduler and sets
 * mInitialized. The other methods do nothing while that flag is false. release clears the flag, so
 * later calls are ignored until initialize runs again.
 */
package com.quasato.lorrenia.capturelib.capture

import android.view.Surface
import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.video.VideoCaptureSchedulerFactory
import com.lorrenia.quasato.video.capture.VideoCaptureScheduler
import java.io.File

class CaptureController2 {
    private val mLogTag = "SMCaptureController"
    private var mVideoPath: File? = null
    private var mInitialized = false
    /**
     * Assigned only in initialize; the mInitialized guards keep the other methods from touching it
     * before then.
     */
    lateinit var videoEngine: VideoCaptureScheduler

    fun initialize(captureDirPath: String): Boolean {
        //文件路径
        val captureDir = File(captureDirPath)
        if (!captureDir.exists()) {
            captureDir.mkdirs()
        }
        mVideoPath = File(captureDirPath, "video.mp4")
        Logger.debug("mCaptureDirPath:$captureDirPath, mVideoPath:$mVideoPath")

        videoEngine = VideoCaptureSchedulerFactory.createCaptureScheduler()
        mInitialized = true
        return mInitialized
    }

    fun setRenderSize(w: Int, h: Int) {
        if (mInitialized) {
            videoEngine?.resetRenderSize(w, h)
        }
    }

    fun startPreview(previewSurface: Surface, width: Int, height: Int) {
        if (mInitialized) {
            if (videoEngine != null) {
                videoEngine.startPreview(previewSurface, width, height)
                Logger.info("$mLogTag startPreview.")
            }
        }
    }

    fun stopPreview() {
        if (mInitialized) {
            if (videoEngine != null) {
                videoEngine.stopPreview()
                Logger.info("$mLogTag stopPreview.")
            }
        }
    }

    fun release() {
        if (mInitialized) {
            videoEngine.release()
            mInitialized = false
        }
    }
}
