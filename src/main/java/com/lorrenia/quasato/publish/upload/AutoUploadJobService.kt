/*
 * Runs a scheduled system job by starting one auto-upload session; returning true from both
 * callbacks tells the scheduler work continues and, if stopped, should be retried.
 */
package com.lorrenia.quasato.publish.upload

import android.app.job.JobParameters
import android.app.job.JobService

import com.tencent.bugly.crashreport.CrashReport

class AutoUploadJobService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        try {
            AutoUploadManager.startUploadSession()
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }

        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        return true
    }
}
