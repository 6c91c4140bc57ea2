package com.lorrenia.quasato.uploader.exception

/**
 * The upload server answered a slice with another status than the one expected: the status and
 * the body of the answer.
 */
class HttpException(val code: Int, message: String?) : Exception(message)
