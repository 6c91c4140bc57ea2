/*
 * Starts uploads of one or more files from a background thread. Each call asks CosUploadUrlFetcher
 * to create job ids, wraps them with a callback in a FileUploadTask, hands that to UploadExecutor
 * and returns the ids at once. When the task runs, UploadScheduler.upload reports each file's
 * events, and FileUploadTask forwards them first to the caller's callback and then to every
 * registered listener. The batch variant installs an UploadProgressListener, which counts finished
 * jobs in atomics and keeps the latest byte count per id in a shared map, so it can report
 * combined progress against the summed file lengths.
 */
package com.lorrenia.quasato.uploader.version2

import android.os.Looper
import androidx.collection.ArrayMap
import com.lorrenia.quasato.uploader.version2.core.UploadExecutor
import com.lorrenia.quasato.uploader.version2.task.BatchProgressListener
import com.lorrenia.quasato.uploader.version2.task.UploadCallback
import com.lorrenia.quasato.uploader.version2.cos.CosUploadUrlFetcher
import com.lorrenia.quasato.uploader.version2.model.FileInfo
import com.lorrenia.quasato.uploader.version2.model.NUploadJob
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

object FileUploader {

    /**
     * Iteration works on a snapshot, so a listener added or removed while a worker thread is
     * forwarding events does not break the loop.
     */
    private val listeners = CopyOnWriteArrayList<UploadCallback>()
    private val callbacks: ArrayMap<Long, UploadCallback> = ArrayMap()

    /***
     * 上传单文件的方法
     * @param callback: 上传的回调
     * @return : Long：上传文件对应的ID，null：上传失败
     */
    fun uploadFile(fileInfo: FileInfo, callback: UploadCallback?): Long? {
        // The file is wrapped in a one-element list, so the first id is the only one, and the
        // result is null only when uploadFiles returns null.
        return uploadFiles(listOf(fileInfo), callback)?.get(0)
    }

    /***
     * 上传多文件的方法
     * @param callback： 上传的回调
     * @return List<Long>: 上传文件对应的ID组，null：上传失败
     */
    fun uploadFiles(fileInfos: List<FileInfo>, callback: UploadCallback?): List<Long>? {
        // Looper.myLooper() is null on plain worker threads, so only the main thread fails this
        // check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw RuntimeException("Can't upload file on MainThread Now!!!")
        }
        // 1.获取上传的 URL
        val list = CosUploadUrlFetcher.createJobs(fileInfos)
        // 2.执行上传[发射一个上传的Work 到 子线程中进行]
        UploadExecutor.execute(FileUploadTask(list, callback))
        // The ids come back before any bytes are sent, so callers can poll isUploadSuccess or
        // getUploadUrl with them while the upload runs.
        return list
    }


    fun uploadFilesTotal(fileInfos: List<FileInfo>, totalityListener: BatchProgressListener): List<Long> {
        // This list is handed to the listener by reference and filled only after the jobs are
        // created, so every batch callback receives the full id list.
        val list = ArrayList<Long>()
        // 计算上传总长度
        val totalBytes = getTotalBytes(fileInfos)
        val progressMap = ConcurrentHashMap<Long, Long>()
        val successCount = AtomicInteger(0)
        val failCount = AtomicInteger(0)
        // Starting the clock now means the first combined progress report comes at least 50 ms
        // after the call.
        val lastReport = AtomicLong(System.currentTimeMillis())
        val listener = UploadProgressListener(successCount, failCount, fileInfos, totalityListener, list, lastReport, totalBytes, progressMap)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw RuntimeException("Can't upload file on MainThread Now!!!")
        }
        val ids = CosUploadUrlFetcher.createJobs(fileInfos)
        list.addAll(ids)
        // Each id starts at 0 bytes, so the map holds one entry per job before any progress
        // arrives.
        list.forEach {
            progressMap[it] = 0
        }
        UploadExecutor.execute(FileUploadTask(ids, listener))
        return list
    }

    /**
     * A batch counts as finished when successes plus failures equal fileInfos.size. For example,
     * with 3 files, 2 successes and 1 failure, whichever event arrives third triggers the batch
     * callback.
     */
    class UploadProgressListener(private val successCount: AtomicInteger, private val failCount: AtomicInteger, private val fileInfos: List<FileInfo>, private val totalityListener: BatchProgressListener, private val results: ArrayList<Long>, private val lastReport: AtomicLong, private val totalBytes: Long, private val progressMap: ConcurrentHashMap<Long, Long>) : UploadCallback {
        override fun onSuccess(id: Long) {
            // addAndGet increments the count and returns the new value in one step, so two threads
            // finishing together never both see the same count.
            if (isFinished(successCount.addAndGet(1), failCount.get(), fileInfos.size)) {
                if (successCount.get() == fileInfos.size) {
                    totalityListener.onBatchStart(results)
                } else {
                    totalityListener.onBatchComplete(results)
                }
            }
        }

        override fun onFailure(id: Long, code: Int, message: String?) {
            // A failure counts toward completion just like a success, and reaching the total
            // through this path always reports onBatchComplete.
            if (isFinished(successCount.get(), failCount.addAndGet(1), fileInfos.size))
                totalityListener.onBatchComplete(results)
        }

        override fun onProgress(id: Long, uploaded: Long, total: Long) {
            val sum = sumProgress(id, uploaded)
            // 进度回调最多每 50ms 上报一次
            if (System.currentTimeMillis() - lastReport.get() > 50) {
                totalityListener.onBatchProgress(results, sum, totalBytes)
                lastReport.set(System.currentTimeMillis())
            }
        }

        /**
         * The latest uploaded value replaces the old one for that id, then every entry is summed.
         * For example, A at 100 and B at 250 give 350.
         */
        private fun sumProgress(id: Long, uploaded: Long): Long {
            progressMap[id] = uploaded
            var sum = 0L
            progressMap.values.forEach {
                sum += it
            }
            return sum
        }

        private fun isFinished(suc: Int, fail: Int, total: Int) = suc + fail == total
    }

    /**
     * File.length() returns 0 for a path that does not exist, so a missing file adds nothing to
     * the total.
     */
    private fun getTotalBytes(list: List<FileInfo>): Long {
        var r: Long = 0
        list.forEach {
            r += File(it.path).length()
        }
        return r
    }

    /**
     * Runs on UploadExecutor and blocks only as long as UploadScheduler.upload takes to queue the
     * work. Each event goes to the per-call callback before the shared listeners.
     */
    class FileUploadTask(private val ids: List<Long>, private val callback: UploadCallback?) : Runnable {
        override fun run() {
            UploadScheduler.upload(ids, object : UploadScheduler.UploadListener {
                override fun onSuccess(id: Long) {
                    callback?.onSuccess(id)
                    listeners.forEach {
                        it.onSuccess(id)
                    }
                }

                override fun onFailure(id: Long, code: Int, message: String?) {
                    callback?.onFailure(id, code, message)
                    listeners.forEach {
                        it.onFailure(id, code, message)
                    }
                }

                override fun onProgress(id: Long, uploaded: Long, total: Long) {
                    callback?.onProgress(id, uploaded, total)
                    listeners.forEach {
                        it.onProgress(id, uploaded, total)
                    }
                }
            })
        }

    }


    /**
     * The answer comes from the job record that UploadScheduler updates to state 3 or 4.
     */
    fun isUploadSuccess(id: Long): Boolean {
        return NUploadJob.isUploadSuccess(id)
    }

    /***
     * 获取上传URL
     */
    fun getUploadUrls(ids: List<Long>): List<String> {
        return NUploadJob.getUploadUrlsByID(ids)
    }

    fun getUploadUrl(id: Long): String? {
        return NUploadJob.getUploadJobUrlById(id)
    }

}
