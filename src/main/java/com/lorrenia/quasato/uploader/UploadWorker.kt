/*
 * Runs as a background-priority thread. It takes SliceJobs from a shared blocking queue and
 * PATCHes each slice to the upload API with tus headers and an optional checksum. While a request
 * is in flight the job sits in uploadingQueue. Afterwards it moves to completeQueue or
 * failedQueue, and the dispatcher is told through onSliceCompleted or onSliceFailed. quit() sets
 * the flag and interrupts the thread, so a blocked take() wakes up and the loop ends.
 */
package com.lorrenia.quasato.uploader

import android.os.Process
import android.util.Log
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.lorrenia.quasato.uploader.util.ChecksumUtil
import com.lorrenia.quasato.uploader.http.SliceRequestBody
import com.lorrenia.quasato.uploader.http.UploadApi
import com.lorrenia.quasato.uploader.exception.HttpException
import com.lorrenia.quasato.uploader.exception.UploadException
import com.lorrenia.quasato.uploader.model.SliceJob
import okhttp3.Request
import java.io.File
import java.util.concurrent.BlockingQueue

class UploadWorker(private val dispatcher: SliceJobListener,
                   private val requests: UploadApi,
                   private val waitingQueue: BlockingQueue<SliceJob>,
                   private val uploadingQueue: MutableList<SliceJob>,
                   private val completeQueue: MutableList<SliceJob>,
                   private val failedQueue: MutableList<SliceJob>) : Thread() {

    // true once the worker has been asked to quit
    private var running: Boolean = false
    private val tag = UploadWorker::class.java.simpleName

    fun quit() {
        running = true
        interrupt()
    }

    override fun run() {
        super.run()
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)

        while (!running) {
            try {
                val job: SliceJob = waitingQueue.take()
                Log.i(tag, "[thread${Thread.currentThread()}]take job offset = ${job.offsetPosition}")
                upload(job)
            } catch (e: Exception) {
                Log.e(tag, "upload exception", e)
                if (running) {
                    break
                }
            }
        }
    }

    private fun upload(job: SliceJob) {
        // Only jobs in state 3 are sent; any other job taken from the queue is dropped without a
        // callback.
        if (job.state != 3) {
            return
        }

        // State 1 together with the uploadingQueue entry marks the slice as in flight.
        job.state = 1
        uploadingQueue.add(job)

        //生成校验码
        val checksum = ChecksumUtil.checksum(File(job.filePath), job.offsetPosition, job.length)

        Log.i(tag, "start request ${job.offsetPosition}")
        // The URL is filesUrl with uploadID appended, and the body streams job.length bytes
        // starting at offsetPosition.
        val builder = Request.Builder()
                .header("upload-offset", job.offsetPosition.toString())
                .header("Content-Length", job.length.toString())
                .header("Content-Type", "application/offset+octet-stream")
                .header("Tus-Resumable", "1.0.0")
                .header("entity-id", job.fileSig)
                .url(requests.filesUrl + job.uploadID)
                .patch(SliceRequestBody(job.filePath, job.offsetPosition, job.length))

        if (checksum != null) {
            builder.header("Checksum", checksum)
        }

        val request = builder.build()

        try {
            val response = FirebasePerfOkHttpClient.execute(requests.client.newCall(request))

            // Only 204 counts as success. Any other code becomes an HttpException carrying the
            // code and body, which the catch below handles.
            if (response.code() != 204) {
                throw HttpException(response.code(), response.body()?.string())
            }

            // On success the previous error is cleared, and the dispatcher is told before the job
            // joins completeQueue.
            job.state = 4
            job.error = null


            dispatcher.onSliceCompleted(job)
            completeQueue.add(job)

        } catch (e: Exception) {
            // Every failure sets state 5. HTTP errors keep their status code, and all other
            // exceptions are reported with code 80001.
            job.state = 5
            failedQueue.add(job)
            if (e is HttpException) {
                job.error = UploadException(job.uploadID, e.code, e.message)
            } else {
                job.error = UploadException(job.uploadID, 80001, e.message)
            }
            dispatcher.onSliceFailed(job)
        } finally {
            // Runs on both paths, so the job leaves uploadingQueue once the request ends.
            uploadingQueue.remove(job)
        }
    }
}
