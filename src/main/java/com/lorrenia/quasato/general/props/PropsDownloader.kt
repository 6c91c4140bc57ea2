/*
 * Downloads prop package archives with FileDownloader and reports back by numeric task id.
 * download builds a unique zip path, registers a DownloadCallback, stores the task in taskMap and
 * starts it. The callback turns FileDownloader events into DownloadListener calls and drops the
 * task from taskMap when it completes or fails. cancel and cancelAll pause tasks found through
 * that same map.
 */
package com.lorrenia.quasato.general.props

import androidx.collection.LongSparseArray
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.Logger
import java.io.File

/**
 * @Description: 道具资源下载器
 */
object PropsDownloader {

    /**
     * Callbacks for one download, each tagged with the caller's task id; progress is a fraction
     * from 0 to 1.
     */
    interface DownloadListener {
        fun onProgress(taskId: Long, progress: Float)

        fun onSuccess(taskId: Long, path: String?)

        fun onFailure(taskId: Long, errorMsg: String)

        fun onTimeout(taskId: Long)
    }

    /**
     * 下载超时时间
     */
    private var timeoutMillis = 60 * 1000

    /**
     * Live tasks keyed by task id; a second download with the same id replaces the stored task.
     */
    private val taskMap = LongSparseArray<BaseDownloadTask>()

    fun download(taskId: Long, url: String?, listener: DownloadListener?) {
        // A null URL returns at once with no task and no listener callback.
        if (url == null) {
            return
        }
        val downloadDirPath = FileUtils.getDownloadDirPath(App.INSTANCE.applicationContext)
        // The millisecond timestamp makes each call write a new file, for example task 42 gives
        // "42_<millis>.zip" in the download directory.
        val filename = "${taskId}_${System.currentTimeMillis()}.zip"
        val fileAbsolutePath = File(downloadDirPath, filename).absolutePath
        // Start time for the timeout check in DownloadCallback.
        val executeTimestamp = System.currentTimeMillis()
        val task = FileDownloader.getImpl()
                .create(url)
                .setPath(fileAbsolutePath)
                .setAutoRetryTimes(2)
                .setForceReDownload(true)
                .setListener(DownloadCallback(executeTimestamp, taskId, listener))
        taskMap.put(taskId, task)
        task?.start()
    }

    private class DownloadCallback(private val startTime: Long, private val taskId: Long, private val listener: DownloadListener?) : FileDownloadSampleListener() {
        override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            Logger.log("$taskId:$soFarBytes<--->$totalBytes")
            // Reports soFarBytes over totalBytes, for example 512 of 2048 bytes is 0.25.
            listener?.onProgress(taskId, soFarBytes * 1f / totalBytes)
            // The timeout is checked only when a progress event arrives, and only fires if no
            // bytes have arrived yet once more than timeoutMillis (60 seconds) has passed since
            // download was called; the task is paused, not removed from taskMap.
            if (System.currentTimeMillis() - startTime > timeoutMillis && soFarBytes == 0) {
                task?.pause()
                listener?.onTimeout(taskId)
            }
        }

        override fun completed(task: BaseDownloadTask?) {
            Logger.log("$taskId download success!!!")
            // Removing the entry first means a later cancel for this id finds nothing to pause.
            taskMap.remove(taskId)
            listener?.onSuccess(taskId, task?.targetFilePath)
        }

        override fun error(task: BaseDownloadTask?, e: Throwable?) {
            Logger.log("${taskId} download error, msg:${e?.message ?: "Unknown Error!!!"}!!!")
            taskMap.remove(taskId)
            // A null error or a null message is reported as "Unknown Error!!!".
            listener?.onFailure(taskId, e?.message ?: "Unknown Error!!!")
        }
    }

    fun cancel(taskId: Long) {
        val downloadTask = taskMap.get(taskId)
        // Pausing leaves the entry in taskMap; only completed, error or cancelAll remove it.
        downloadTask?.pause()
    }

    fun cancelAll() {
        val size = taskMap.size()
        for (i in 0 until size) {
            val downloadTask = taskMap.valueAt(i)
            downloadTask?.pause()
        }
        // The map is cleared after every stored task has been paused.
        taskMap.clear()
    }

}
