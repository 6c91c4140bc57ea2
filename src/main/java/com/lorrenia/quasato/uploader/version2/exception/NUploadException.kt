package com.lorrenia.quasato.uploader.version2.exception

/**
 * An upload failed: which job (null or -1 when none), a code (70001 the job could not be kept,
 * 70002 no upload address, 90000 the transfer) and what happened.
 */
class NUploadException(val jobId: Long?, private val code: Int, message: String?) : Exception(message) {
    fun errorCode(): Int = code

    fun errorMessage(): String? = message
}
