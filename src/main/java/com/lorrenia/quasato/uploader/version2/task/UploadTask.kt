/*
 * A Runnable tied to one upload job: getJob exposes the job, execute does the work, and
 * ProgressCallback reports results per job id.
 */
package com.lorrenia.quasato.uploader.version2.task

import com.lorrenia.quasato.uploader.version2.model.NUploadJob

interface UploadTask : Runnable {

    interface ProgressCallback {
        fun onSuccess(jobId: Long)
        fun onFailure(jobId: Long, errorCode: Int, errorMsg: String?)
        fun onProgress(jobId: Long, current: Long, total: Long)
    }

    fun getJob(): NUploadJob

    fun execute()
}
