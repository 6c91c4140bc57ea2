package com.quasato.lorrenia.capturefacade.bean

/**
 * How composing a capture draft ended: the composed file, or the error.
 */
class CaptureComposeResult(val outPutPath: String, val isSuccess: Boolean, val error: Throwable? = null)
