/*
 * Queues upload jobs on a private thread pool. upload first marks the batch as state 1 and passes
 * the ids whose job has uploadType 1 to the COS creator. It then submits one runnable per id,
 * built by UploadTaskFactory, and stores its Future by id. Each runnable reports through a
 * SchedulerListener, which drops the Future, sets the job to state 3 or 4 and forwards the event
 * to the caller's UploadListener.
 */
package com.lorrenia.quasato.uploader.version2

import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.uploader.UploadTaskFactory
import com.lorrenia.quasato.uploader.version2.task.UploadTask
import com.lorrenia.quasato.uploader.version2.exception.NUploadException
import com.lorrenia.quasato.uploader.version2.model.NUploadJob
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object UploadScheduler {

    interface UploadListener {
        fun onSuccess(id: Long)
        fun onFailure(id: Long, code: Int, message: String?)
        fun onProgress(id: Long, uploaded: Long, total: Long)
    }

    /**
     * The queue is unbounded, so ThreadPoolExecutor never grows past its one core thread, and the
     * jobs run one at a time.
     */
    private val executor = ThreadPoolExecutor(1, 3, 60, TimeUnit.SECONDS, LinkedBlockingQueue())
    private val futures = ConcurrentHashMap<Long, Future<*>>()


    @Suppress("NAME_SHADOWING")
    fun upload(ids: List<Long>, callback: UploadListener) {
        // COS preparation must finish before any work is submitted. If either step throws, every
        // id in the batch not yet submitted is set to state 4 and reported failed.
        var submitted = 0
        // For example, with 5 ids where the third has no job record, submitted stays at 2. Ids 3
        // to 5 are then marked failed, while ids 1 and 2 keep running.
        try {
            startCosUpload(ids)
            ids.forEach {
                // Ids are submitted one at a time so that submitted counts exactly the ids already
                // queued.
                submitWorks(listOf(it), callback)
                submitted++
            }
        } catch (e: NUploadException) {
            val remaining = ids.drop(submitted)
            NUploadJob.setJobsState(remaining, 4)
            remaining.forEach {
                callback.onFailure(it, e.errorCode(), e.errorMessage())
            }
        }
    }

    private fun submitWorks(list: List<Long>, callback: UploadListener) {
        list.forEach {
            val uploadJob = NUploadJob.getUploadJobByID(it) ?: throw NUploadException(it, 90000, "Can't find $it job when submit")
            val runnable = UploadTaskFactory.createUploader(uploadJob, SchedulerListener(it, callback))
                    ?: throw NUploadException(it, 90000, "Create UploadWork failed, id: $it")
            // Submitting while holding the lock means a task that finishes instantly cannot remove
            // its Future in the listener before the put below stores it.
            synchronized(futures) {
                val future = executor.submit(runnable)
                futures[it] = future
            }
        }
    }

    /**
     * jobId is fixed at creation and used to remove the Future. The id the task reports is used
     * for the job state and the callback.
     */
    class SchedulerListener(private val jobId: Long, private val callback: UploadListener) : UploadTask.ProgressCallback {
        override fun onSuccess(id: Long) {
            Logger.log("$id upload success")
            synchronized(futures) { futures.remove(jobId) }
            // The state is written before the caller is notified, so the caller's handler already
            // sees the job as finished.
            NUploadJob.setJobsState(listOf(id), 3)
            callback.onSuccess(id)
        }

        override fun onFailure(id: Long, code: Int, message: String?) {
            Logger.log("$id upload failed")
            synchronized(futures) { futures.remove(jobId) }
            NUploadJob.setJobsState(listOf(id), 4)
            callback.onFailure(id, code, message)
        }

        override fun onProgress(id: Long, uploaded: Long, total: Long) {
            // The total > 0 check avoids dividing by zero. For example, 512 of 2048 logs 25.
            Logger.log("$id progress: ${if (total > 0) uploaded * 100 / total else 0} <---> ${uploaded} <---> ${total}")
            callback.onProgress(id, uploaded, total)
        }
    }

    private fun startCosUpload(ids: List<Long>) {
        // Every id is set to state 1, but only jobs found with uploadType 1 reach the COS creator.
        // Ids with no job record are skipped here.
        NUploadJob.setJobsState(ids, 1)
        val cosJobs = mutableListOf<Long>()
        ids.forEach {
            val uploadJob = NUploadJob.getUploadJobByID(it)
            if (uploadJob?.uploadType == 1) {
                cosJobs.add(it)
            }
        }
        val cosCreator = UploadCreatorFactory.createCreator(1)
                ?: throw NUploadException(null, 70002, "getCosCreatorFailed!!!")
        cosCreator.onBatchUpdate(cosJobs)
    }

}
