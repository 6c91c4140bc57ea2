/*
 * Downloads the audio files for one bgm id into a temp directory, copies each into a bgm folder in
 * app storage, and reports progress, completion or errors to the view. startDownload skips urls
 * whose final file already exists and queues the rest in one sequential FileDownloader queue. It
 * also keeps them in downloadTasks, which the listener reads for the task count and for the
 * completion check. Each finished task is copied off the main thread, and the result comes back on
 * the main thread to update progress. Progress starts at 25, downloading adds up to 70 split
 * across the tasks, a saved task counts as its full share, and the sum is capped at 100.
 */
package com.quasato.lorrenia.capturelib.pickbgm.impl

import android.media.MediaScannerConnection
import android.net.Uri
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloadQueueSet
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.model.FileDownloadStatus
import com.quasato.lorrenia.capturelib.pickbgm.ui.BgmDownloadPresenter
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.utils.FileDeleter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.Callable
import kotlin.math.roundToInt

class BgmDownloader : BgmDownloadPresenter() {
    // 保存当前下载任务的列表
    private val downloadTasks = ArrayList<BaseDownloadTask>()

    /**
     * Returns the live task list; its size is the number of tasks that split the progress range.
     */
    fun getTasks() = downloadTasks

    companion object {}

    /**
     * 下载的回调
     *
     */
    inner class DownloadProgressListener(val percentMap: HashMap<String, Int>) : FileDownloadListener() {
        /**
         * Holds the temp paths of tasks whose copy succeeded. Completion needs both the
         * downloader's completed status and membership here, because the copy runs after the
         * completed callback.
         */
        private val saved = HashSet<String>()

        inner class ScanMediaCallable(private val task: BaseDownloadTask) : Callable<Boolean> {
            override fun call(): Boolean {
                return scanDownloadedFile()
            }

            // The name is taken from the last segment of the temp path, so the final file gets the
            // same name that getFilePaths and filterMissingFiles compute.
            private fun scanDownloadedFile(): Boolean {
                return moveToTarget(generateFileName(parseFileName(task.path)), task)
            }
        }

        inner class SaveResultConsumer(private val task: BaseDownloadTask) : Consumer<Boolean> {
            override fun accept(it: Boolean) {
                handleSaveResult(it)
            }

            private fun handleSaveResult(it: Boolean?) {
                if (it == true) {
                    // A saved task replaces its download share with its full share. With 3 tasks,
                    // round(100/3) = 33, so three saved tasks give 25 + 99, which is then capped
                    // at 100.
                    percentMap[task.path] = (100f / getTasks().size).roundToInt()
                    saved += task.path
                    view?.setProgress(calculateTotalProgress())
                    // 如果全部下载完成，进行下一步操作
                    var allDownloadComplete = true
                    // onDownloadComplete fires only once every task is downloaded and moved.
                    getTasks().forEach { i ->
                        if (i.status != FileDownloadStatus.completed || !saved.contains(i.path)) {
                            allDownloadComplete = false
                        }
                    }
                    if (allDownloadComplete) {
                        view?.onDownloadComplete()
                    }
                } else {
                    // A failed copy pauses every queued task and reports the error.
                    cancelDownloads()
                    view?.onDownloadError()
                }
            }
        }

        inner class SaveErrorConsumer : Consumer<Throwable> {
            override fun accept(it: Throwable) {
                handleSaveError(it)
            }

            private fun handleSaveError(it: Throwable?) {
                cancelDownloads()
                view?.onDownloadError()
            }
        }

        override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        }

        override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        }

        override fun completed(it: BaseDownloadTask?) {
            Logger.debug("${it?.url} <---> ${it?.targetFilePath} download complete!!!")
            it?.let {
                // Copying and media scanning run on the io scheduler, and the result is handled on
                // the main thread; the subscription is kept through addDisposable.
                addDisposable(Observable.fromCallable(ScanMediaCallable(it))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SaveResultConsumer(it),
                        SaveErrorConsumer()))
            }
        }


        override fun warn(task: BaseDownloadTask?) {
        }

        override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            task?.let {
                Logger.debug("${it.url}" + "<--->" + soFarBytes + "<--->" + totalBytes + "<--->" + Thread.currentThread().name)
                // Downloading fills only 70 percent of a task's share, leaving the rest for the
                // save step. With 2 tasks and 500 of 1000 bytes: 100*500*0.7/(1000*2) = 17.5,
                // rounded to 18, shown as 25 + 18 = 43.
                val percent = 100f * soFarBytes * 0.7f / (totalBytes * getTasks().size)
                Logger.debug("downloadpercent" + ": " + it.path + "<--->" + percent.roundToInt())
                percentMap[it.path] = percent.roundToInt()
                view?.setProgress(calculateTotalProgress())
            }
        }

        override fun error(task: BaseDownloadTask?, e: Throwable?) {
            // An error on any task pauses all tasks, including those not yet started in the
            // sequential queue.
            cancelDownloads()
            view?.onDownloadError()
        }

        /**
         * 计算当前下载进度百分比，最大不能超过 100 ,默认从 25 开始
         *
         * @return 当前下载进度百分比
         */
        private fun calculateTotalProgress(): Int {
            // The base of 25 matches the value startDownload shows before any task runs; after
            // saves the summed shares can go past 75, hence the cap.
            var total = 25
            percentMap.values.forEach {
                total += it
            }
            if (total > 100) {
                total = 100
            }
            return total
        }

    }

    override fun startDownload(bgmId: String?, urls: ArrayList<String>?) {
        // The base progress is shown even when nothing needs downloading.
        view?.setProgress(25)
        // A null or empty url list, or one whose files all exist, ends at once with completion and
        // creates no queue.
        if (urls.isNullOrEmpty()) {
            view?.onDownloadComplete()
            return
        }
        // 先清空任务列表，再开始下载
        downloadTasks.clear()
        // Only indices whose final file is missing are downloaded, and each task is tagged with
        // its index into urls.
        val downLoadList = filterMissingFiles(bgmId, urls)
        if (downLoadList.isEmpty()) {
            view?.onDownloadComplete()
            return
        }
        downLoadList.forEach { index ->
            val url = urls!![index]
            Logger.debug("filepath:" + buildTempPath(bgmId, index, url))
            downloadTasks.add(
                FileDownloader.getImpl().create(url).setTag(index)
                    .setPath(buildTempPath(bgmId, index, url))
            )
        }
        // 初始化 map，保存子任务对应的下载进度
        val percentMap = hashMapOf<String, Int>()
        // All tasks share one listener and one progress map keyed by temp path, so the listener
        // sees the whole set.
        val listProxy = FileDownloadQueueSet(DownloadProgressListener(percentMap))
        // setCallbackProgressTimes(25) limits progress callbacks per task, setAutoRetryTimes(1)
        // retries a failed task once before error fires, and downloadSequentially runs tasks one
        // after another.
        listProxy.setCallbackProgressTimes(25)
        listProxy.setAutoRetryTimes(1)
        listProxy.downloadSequentially(downloadTasks)
        listProxy.start()
    }

    /**
     * Returns the final bgm folder paths in url order, whether or not the files exist yet; null
     * urls give an empty list.
     */
    override fun getFilePaths(bgmId: String?, urls: ArrayList<String>?): List<String> {
        return urls?.mapIndexed { index, url ->
            generateFileName(buildFileName(bgmId, index, url))
        } ?: emptyList()
    }

    private fun filterMissingFiles(bgmId: String?, urls: ArrayList<String>?): ArrayList<Int> {
        val missingFiles = ArrayList<Int>()
        // With a null or empty bgm id no index is reported missing, so startDownload completes at
        // once and isAllDownloaded returns true.
        if (bgmId.isNullOrEmpty()) return missingFiles

        urls?.forEachIndexed { index, url ->
            val filePath = generateFileName(buildFileName(bgmId, index, url))
            if (!File(filePath).exists()) {
                missingFiles.add(index)
            }
        }
        return missingFiles
    }

    override fun cancelDownloads() {
        downloadTasks.forEach {
            it.pause()
        }
    }

    override fun isAllDownloaded(bgmId: String?, urls: ArrayList<String>?): Boolean {
        val missingFiles = filterMissingFiles(bgmId, urls)
        // True when the final file for every url already exists in the bgm folder.
        return missingFiles.isEmpty()
    }

    /**
     * The argument is used as a file name; a null name falls back to the current time in
     * milliseconds.
     */
    private fun generateFileName(bgmId: String?): String {
        return (bgmId ?: System.currentTimeMillis().toString()).resolveBgmFile()
    }

    private fun buildTempPath(bgmId: String?, index: Int, url: String?): String {
        return FileUtils.getTempDir(App.INSTANCE.applicationContext).absolutePath +
            File.separator + buildFileName(bgmId, index, url)
    }

    private fun buildFileName(bgmId: String?, index: Int, url: String?): String {
        // A file is named by the bgm id plus the url's last path segment, or the url index when
        // the url has none. For example, id "a1" and a url ending in "song.mp3" give
        // "a1_song.mp3".
        val name = if (bgmId.isNullOrEmpty()) System.currentTimeMillis().toString() else bgmId
        return name + "_${parseFileName(url) ?: index}"
    }

    private fun String.resolveBgmFile(): String {
        // The bgm folder sits under the storage dir and the app's display name, and is created if
        // missing.
        val bgmFile = File(FileDeleter.getStorageDir(App.INSTANCE), AppConfig.getAppShowName() + "/bgm")
        if (!bgmFile.exists()) {
            bgmFile.mkdirs()
        }
        val downloadFile = File(bgmFile, this)
        return downloadFile.absolutePath
    }

    private fun parseFileName(url: String?): String? {
        return url?.let {
            val uri = Uri.parse(it)
            uri.lastPathSegment
        }
    }


    private fun moveToTarget(
        bgmFile: String,
        task: BaseDownloadTask
    ): Boolean {
        // The temp file is deleted even when the copy fails, and the media scanner is asked to
        // index the new path; only the copy result decides success.
        val result = FileUtils.copyFile(task.targetFilePath, bgmFile)
        FileUtils.deleteFile(task.targetFilePath)
        MediaScannerConnection.scanFile(App.INSTANCE, arrayOf(bgmFile), null, null)
        return result
    }


}
