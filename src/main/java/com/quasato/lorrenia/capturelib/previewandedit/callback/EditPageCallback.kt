package com.quasato.lorrenia.capturelib.previewandedit.callback

import android.content.Intent
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo

/**
 * Hooks an edit page supplies for intent handling, capture info readiness and changes, finishing
 * and exiting.
 */
interface EditPageCallback {

    fun handleIntent(intent: Intent)
    fun onCaptureInfoReady(captureInfo: CaptureInfo)
    fun onActivityReady()
    fun onCaptureInfoChanged(captureInfo: CaptureInfo)

    fun onEditFinished()
    fun onExit()

}
