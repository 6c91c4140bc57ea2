/*
 * Picks the upload task implementation from a job's upload type.
 */
package com.lorrenia.quasato.uploader

import com.lorrenia.quasato.uploader.version2.cos.CosUploadTask
import com.lorrenia.quasato.uploader.version2.model.NUploadJob
import com.lorrenia.quasato.uploader.version2.task.UploadTask

object UploadTaskFactory {
    @JvmStatic
    fun createUploader(job: NUploadJob, callback: UploadTask.ProgressCallback): UploadTask? {
        // Only type 1 is handled; any other type yields null, so callers must cope with a missing
        // uploader.
        return when (job.uploadType) {
            // 上传类型 1 使用 COS 上传
            1 -> CosUploadTask(job, callback)
            else -> null
        }
    }
}
