package com.quasato.lorrenia.capturefacade.callback

/**
 * The page that hosts the capture fragment, told of the capture's states so that it can hide or
 * show its own controls (a mode switcher, say) around them.
 */
interface CaptureCallback {
    /** Every recorded section was deleted: the capture is back at its start. */
    fun onCaptureReset()

    fun onCaptureCancelled()

    fun onRecordStart()

    fun onStartRecord()

    /** Recording (or its countdown) started. */
    fun onRecordingStart()

    fun onRecordingStop()

    fun onPreviewStateChanged(running: Boolean)

    fun onModeSwitcherForceHidden()

    fun onRecordingVisibilityChanged(recording: Boolean)

    /** A panel (filters, beauty) covers the capture page (true) or was closed (false). */
    fun onVisibilityChanged(hidden: Boolean)
}
