/*
 * Per-job success, failure and progress callbacks; errorMsg may be null.
 */
package com.lorrenia.quasato.uploader.version2.task

interface UploadCallback {
    fun onSuccess(jobId: Long)
    fun onFailure(jobId: Long, errorCode: Int, errorMsg: String?)
    fun onProgress(jobId: Long, current: Long, total: Long)
}
