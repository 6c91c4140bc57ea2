package com.lorrenia.quasato.util

import android.content.Context
import com.lorrenia.quasato.ffmpeg.FfmpegRunner

/**
 * Writes a copy of a downloaded video with the app's mark on it (the video saved for sharing).
 * In no file: written from its caller, `presenter/VideoDownloadPresenter`.
 */
object WatermarkHelper {

    interface Callback {
        fun onSuccess()

        fun onFailed()
    }

    /**
     * Marks the video at [source] into [target] with ffmpeg, then tells [callback] on the calling
     * thread; where ffmpeg can't run (no binary in this build) that is onFailed.
     */
    fun addWatermark(context: Context, source: String, target: String, callback: Callback) {
        val command = " -y -i \"$source\" -vf drawtext=text='QuasaTo':x=w-tw-24:y=24:fontcolor=white -c:a copy \"$target\""
        FfmpegRunner.getInstance().execute(command, object : FfmpegRunner.FfmpegCallback {
            override fun onProcessStarted(process: Process) {
            }

            override fun onEncodeFinished(success: Boolean) {
                if (success) callback.onSuccess() else callback.onFailed()
            }

            override fun onEncodeProgress(isError: Boolean, line: String) {
            }
        })
    }
}
