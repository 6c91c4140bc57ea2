/*
 * Extends the base recorder callbacks with preview events: view attachment, effect toggles by key,
 * volume changes, show and hide.
 */
package com.lorrenia.quasato.general.recorder.callback

import android.view.View

/**
 * 预览的监听
 *
 */
interface RecorderPreviewListener : RecorderBaseListener {

    fun onViewAttached(view: View?)
    fun onEffectToggled(effectKey: String?, isChecked: Boolean)
    fun onVolumeChanged(volume: Int)
    fun onShow()
    fun onHide()

}
