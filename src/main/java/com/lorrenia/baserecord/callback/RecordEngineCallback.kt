/*
 * Gives access to the preview surface, plus controls to stop preview, switch recording on or off
 * and handle an intent.
 */
package com.lorrenia.baserecord.callback

import android.content.Intent
import com.lorrenia.stvideosdk.core.surface.STSurfaceView

interface RecordEngineCallback {
    fun getSurfaceView(): STSurfaceView?

    fun stopPreview()

    fun setRecordingEnabled(enabled: Boolean)

    fun handleIntent(intent: Intent?)
}
