/*
 * Drives the slice upload of files for the upload service. startTask loads a job by its file
 * signature on an IO thread, cuts it into slices when needed, and puts the unsent slices on a
 * waiting queue. That queue is shared with three UploadWorkers, which get this dispatcher as their
 * slice listener. Each finished slice reports the job's progress; when all are sent, the server
 * check runs and the job completes, while a failed slice fails the job. Job and slice states are
 * saved at each step, so a later startTask sends only what is not sent yet.
 */
package com.lorrenia.quasato.uploader

import android.util.Log
import com.lorrenia.quasato.uploader.exception.UploadException
import com.lorrenia.quasato.uploader.http.UploadApi
import com.lorrenia.quasato.uploader.model.SliceJob
import com.lorrenia.quasato.uploader.model.UploadJob
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.language.property.Property
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.concurrent.LinkedBlockingQueue

/**
 * The upload service's side of the slice uploader: a started job (known by its file signature) is
 * cut into slices (SliceManager), which a few UploadWorkers send one by one; each sent slice
 * reports the job's progress, the last one has the server check the upload and completes the job,
 * and a failed slice fails its job.
 */
class UploadDispatcher(private val requests: UploadApi, private val listener: Listener) : SliceJobListener {

    interface Listener {
        fun onFailure(jobId: Long, code: Int, message: String?)
        fun onProgress(jobId: Long, progress: Int)
        fun onComplete(jobId: Long)
    }

    private val tag = UploadDispatcher::class.java.simpleName
    private val sliceManager = SliceManager(requests)
    private val waitingQueue = LinkedBlockingQueue<SliceJob>()
    private val uploadingQueue: MutableList<SliceJob> = Collections.synchronizedList(ArrayList())
    private val completeQueue: MutableList<SliceJob> = Collections.synchronizedList(ArrayList())
    private val failedQueue: MutableList<SliceJob> = Collections.synchronizedList(ArrayList())
    private val workers = ArrayList<UploadWorker>()
    private val disposables = CompositeDisposable()

    fun start() {
        // A second start adds no workers. stop empties the list, so start can run again.
        if (workers.isNotEmpty()) return
        repeat(WORKER_COUNT) {
            val worker = UploadWorker(this, requests, waitingQueue, uploadingQueue, completeQueue, failedQueue)
            workers.add(worker)
            worker.start()
        }
    }

    fun stop() {
        disposables.clear()
        workers.forEach { it.quit() }
        workers.clear()
        waitingQueue.clear()
    }

    /**
     * Sends the job's slices that are not sent yet; a job without slices (or whose server upload
     * is not created yet) is cut into slices first. A finished job reports its completion again.
     */
    fun startTask(fileSig: String?) {
        if (fileSig.isNullOrEmpty()) return
        // RxJava does not allow a null from fromCallable, so a missing job becomes an empty
        // UploadJob whose id of 0 means not found.
        disposables.add(Observable.fromCallable { UploadJob.getByFileSig(fileSig) ?: UploadJob() }
            .subscribeOn(Schedulers.io())
            .subscribe({ job ->
                when {
                    job.id == 0L -> Log.w(tag, "no job for $fileSig")
                    job.state == STATE_DONE -> listener.onComplete(job.id)
                    else -> startJob(job)
                }
            }, { Log.e(tag, "start $fileSig", it) }))
    }

    private fun startJob(job: UploadJob) {
        job.state = STATE_SENDING
        job.updateTime = System.currentTimeMillis()
        job.save()
        // Stored slices are reused only when the server upload already exists; otherwise
        // prepareSlices cuts the job again.
        val slices = if (job.uploadID.isNullOrEmpty()) emptyList() else SliceJob.getByUploadJobID(job.id)
        if (slices.isNotEmpty()) {
            queue(job, slices)
            return
        }
        disposables.add(sliceManager.prepareSlices(job)
            .subscribeOn(Schedulers.io())
            .subscribe({ queue(job, it) }, { fail(job, it) }))
    }

    private fun queue(job: UploadJob, slices: List<SliceJob>) {
        val unsent = slices.filter { it.state != SLICE_SENT }
        if (unsent.isEmpty()) {
            finish(job)
            return
        }
        for (slice in unsent) {
            // The slice must carry the job's signature, because pauseTask picks waiting slices by
            // it.
            if (slice.fileSig.isEmpty()) slice.fileSig = job.fileSig
            slice.state = SLICE_WAITING
            slice.error = null
            slice.save()
            waitingQueue.put(slice)
        }
    }

    /** Takes the job's waiting slices off the queue; the slices being sent finish. */
    fun pauseTask(fileSig: String?) {
        val paused = waitingQueue.filter { it.fileSig == fileSig }
        waitingQueue.removeAll(paused)
        paused.forEach { it.state = 0 }
    }

    override fun onSliceCompleted(job: SliceJob) {
        job.save()
        val uploadJob = findJob(job.uploadJobID) ?: return
        val slices = SliceJob.getByUploadJobID(uploadJob.id)
        // This is sent bytes over file length as a percentage, computed in Long before toInt. For
        // example, three sent 2 MB slices of a 10 MB file give 6 MB * 100 / 10 MB = 60.
        val sent = slices.filter { it.state == SLICE_SENT }.sumOf { it.length }
        if (uploadJob.fileLength > 0) {
            listener.onProgress(uploadJob.id, (sent * 100 / uploadJob.fileLength).toInt())
        }
        if (slices.all { it.state == SLICE_SENT }) {
            // Several workers can send the last slices at once, and each may see all slices sent.
            // The lock and the fresh state check let only the first of them finish the job, since
            // finish moves the job out of the sending state.
            synchronized(this) {
                val current = findJob(uploadJob.id) ?: return
                if (current.state == STATE_SENDING) finish(current)
            }
        }
    }

    override fun onSliceFailed(job: SliceJob) {
        job.save()
        val uploadJob = findJob(job.uploadJobID) ?: return
        // Removes the job's other waiting slices so no more of them are sent; slices already taken
        // by a worker still run.
        waitingQueue.removeAll(waitingQueue.filter { it.uploadJobID == uploadJob.id })
        fail(uploadJob, job.error ?: UploadException(job.uploadID, 80001, null))
    }

    private fun finish(job: UploadJob) {
        try {
            // Runs on the caller's thread; any exception fails the job instead of completing it.
            requests.checkUpload(job.fileSig, job.uploadID ?: "")
        } catch (e: Exception) {
            fail(job, e)
            return
        }
        job.state = STATE_DONE
        job.save()
        listener.onComplete(job.id)
    }

    private fun fail(job: UploadJob, error: Throwable) {
        job.state = STATE_FAILED
        job.save()
        // Errors that are not an UploadException, such as those from prepareSlices or checkUpload,
        // get the transfer code 80001.
        val code = (error as? UploadException)?.code ?: 80001
        listener.onFailure(job.id, code, error.message)
    }

    private fun findJob(id: Long): UploadJob? =
        SQLite.select().from(UploadJob::class.java).where(Property<Long>(UploadJob::class.java, "id").eq(id)).querySingle()

    companion object {
        private const val WORKER_COUNT = 3
        private const val STATE_SENDING = 1
        private const val STATE_DONE = 4
        private const val STATE_FAILED = 5
        private const val SLICE_WAITING = 3
        private const val SLICE_SENT = 4
    }
}
