package com.quasato.lorrenia.capturelib.capture

import android.util.Log
import com.lorrenia.quasato.video.exception.SMVideoException
import com.lorrenia.stvideosdk.core.model.ResultCallback

class TakePhotoCallback(private val path: String, private val controller: CaptureController) : ResultCallback {
    override fun onResult(ret: Boolean, msg: String) {
        if (ret) {
            Log.d(this.controller.mLogTag, "takePhoto success, path: $path")
            // On success the capture info, if present, becomes type 2 and the path goes out as a
            // debug message.
            this.controller.mCaptureInfo?.let {
                it.type = 2
            }
            this.controller.callback?.onDebugMessage(path)
        } else {
            Log.e(this.controller.mLogTag, "takePhoto error")
            // Failure is reported as a warning with code 100999, not as an error.
            this.controller.callback?.onWarning(SMVideoException(100999, "TakePhoto error."))
        }
    }
}
