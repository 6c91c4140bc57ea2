/*
 * Base runnable that marks its job as state 2, then runs the subclass's execute on the same
 * thread.
 */
package com.lorrenia.quasato.uploader.version2.task

import com.lorrenia.quasato.uploader.version2.model.NUploadJob

abstract class JobRunnable(
        job: NUploadJob,
        callback: UploadTask.ProgressCallback
) : UploadTask {

    override fun run() {
        // mark the job as started before uploading
        NUploadJob.setJobsState(listOf(getJob().id), 2)
        execute()
    }
}
