package com.quasato.lorrenia.capturelib.group.utils

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.ZipUtils
import java.io.File

/**
 * Downloads a group template's zip and unpacks it into a folder of its own (one per template id and
 * version, so a template already unpacked is handed on at once). One download runs at a time: a new
 * one cancels the one before.
 */
class GroupTemplateDownloader {

    interface DownloadListener {
        fun onCancel(id: Long)
        fun onError(id: Long, errorMsg: String)
        /** progress from 0 to 1 */
        fun onProgress(id: Long, progress: Float)
        /** path: the folder that the template was unpacked into */
        fun onSuccess(id: Long, path: String)
    }

    private var task: BaseDownloadTask? = null
    private var taskId = 0L
    private var listener: DownloadListener? = null

    fun download(id: Long, url: String?, version: String, listener: DownloadListener) {
        cancel()
        val root = File(FileUtils.getDownloadDirPath(App.INSTANCE.applicationContext), "group_template")
        val dir = File(root, "${id}_$version")
        if (dir.isDirectory && !dir.list().isNullOrEmpty()) {
            listener.onSuccess(id, dir.absolutePath)
            return
        }
        if (url.isNullOrEmpty()) {
            listener.onError(id, "no template file")
            return
        }
        val zip = File(root, "${id}_$version.zip")
        taskId = id
        this.listener = listener
        task = FileDownloader.getImpl().create(url)
                .setPath(zip.absolutePath)
                .setForceReDownload(true)
                .setListener(object : FileDownloadSampleListener() {
                    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        if (totalBytes > 0) {
                            listener.onProgress(id, soFarBytes.toFloat() / totalBytes)
                        }
                    }

                    override fun completed(task: BaseDownloadTask?) {
                        finished()
                        // Unpacked on the download's callback thread; the zip is not kept.
                        val (ok, path) = ZipUtils.unzip(zip, dir.absolutePath)
                        zip.delete()
                        if (ok && path != null) {
                            listener.onSuccess(id, path)
                        } else {
                            dir.deleteRecursively()
                            listener.onError(id, "unzip failed")
                        }
                    }

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        finished()
                        listener.onError(id, e?.message ?: "download failed")
                    }
                })
        task?.start()
    }

    /** Stops the running download (its listener is told onCancel); nothing happens when none runs. */
    fun cancel() {
        val running = task ?: return
        val cancelled = listener
        finished()
        running.pause()
        cancelled?.onCancel(taskId)
    }

    private fun finished() {
        task = null
        listener = null
    }
}
