package com.quasato.lorrenia.capturelib.capture

import android.util.Log
import com.lorrenia.quasato.video.exception.SMVideoException
import com.lorrenia.stvideosdk.core.model.ResultCallback

class TakePhotoCallback(private val path: String, private val controller: CaptureController) : ResultCallback {
    override fun onResult(ret: Boolean, msg: String) {
        if (ret) {
            Log.d(this.controller.logTag, "takePhoto success, path: $path")
            // On success the capture info, if present, becomes type 2 and the path goes out as the
            // captured picture.
            this.controller.getCaptureInfo()?.let {
                it.type = 2
            }
            this.controller.getCallback()?.onPictureCaptured(path)
        } else {
            Log.e(this.controller.logTag, "takePhoto error")
            // Failure is reported as a capture error with code 100999.
            this.controller.getCallback()?.onCaptureError(SMVideoException(100999, "TakePhoto error."))
        }
    }
}
