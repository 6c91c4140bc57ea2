package com.quasato.lorrenia.capturefacade

/**
 * Told how downloading the files for a capture ended: the local paths, in the order of the urls
 * asked for, or the error message.
 */
interface CaptureCallback {
    fun onSuccess(paths: List<String>)

    fun onError(msg: String)
}
