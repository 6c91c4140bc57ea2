package com.quasato.lorrenia.capturefacade.callback

/**
 * Told when a capture was made (its file).
 */
interface CaptureCallback {
    fun onCaptured(path: String?)
}
