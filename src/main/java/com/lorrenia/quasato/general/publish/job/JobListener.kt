/*
 * Job event callbacks keyed by job id; only success and error must be implemented.
 */
package com.lorrenia.quasato.general.publish.job

interface JobListener {

    fun onStart(jobId: Int) {}

    fun onProgress(jobId: Int, progress: Float) {}

    fun onSuccess(jobId: Int, result: Any?)

    fun onError(jobId: Int, error: Throwable?)

    fun onCancel(jobId: Int) {}

}
