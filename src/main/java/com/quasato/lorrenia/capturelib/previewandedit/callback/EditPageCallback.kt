package com.quasato.lorrenia.capturelib.previewandedit.callback

import android.content.Intent
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo

/**
 * Hooks an edit page supplies for intent handling, capture info readiness and changes, finishing,
 * exiting and its data being reset.
 */
interface EditPageCallback {

    fun handleIntent(intent: Intent)
    fun onCaptureInfoReady(captureInfo: CaptureInfo?)
    fun onActivityReady()
    fun onCaptureInfoChanged(captureInfo: CaptureInfo)

    fun onEditFinished()
    fun onExit()

    fun onDataReset()

}
