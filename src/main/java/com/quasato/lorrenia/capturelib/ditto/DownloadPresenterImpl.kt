/*
 * Downloads a list of image URLs for one business id into a temp folder with FileDownloader,
 * copies each finished file into a shared ditto folder, and reports combined progress to a
 * DownloadView. Each file is named "<businessId>_<index>.<ext>", where index is its position in
 * the URL list, so allDownloaded, getDownloadPaths and the downloads agree on paths. startDownload
 * creates tasks only for missing files and runs them in parallel under one TaskListener. The
 * listener copies each completed file on an IO thread, keeps a per-path percentage map, and calls
 * onComplete once every task is finished and copied. Any download or copy error pauses all tasks
 * and calls onError.
 */
package com.quasato.lorrenia.capturelib.ditto

import android.media.MediaScannerConnection
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloadQueueSet
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.model.FileDownloadStatus
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.FileNameUtils
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.utils.StorageUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.Callable
import kotlin.math.min
import kotlin.math.roundToInt

class DownloadPresenterImpl : DownloadPresenter() {

    /**
     * Tasks of the current run: cancelAll pauses them, and the listener uses their count to split
     * progress and to decide completion.
     */
    val downloadTasks = ArrayList<BaseDownloadTask>()

    override fun startDownload(businessId: String?, img: ArrayList<String>?) {
        // Progress starts at 25, the same base that computeTotalPercent adds the per-task shares
        // to.
        view?.setProgress(25)
        if (img.isNullOrEmpty()) {
            view?.onComplete()
            return
        }
        // Dropping a previous run's tasks keeps the count used for progress shares equal to this
        // run's task count.
        downloadTasks.clear()
        val undownloded = filterUndownloaded(businessId, img)
        if (undownloded.isEmpty()) {
            view?.onComplete()
            return
        }
        undownloded.forEach { index: Int ->
            val url = img!![index]
            Logger.log("filepath:${buildTempPath(businessId, index, url)}")
            // Each task writes to the temp folder under its final file name, with its list index
            // kept as the tag.
            downloadTasks += FileDownloader.getImpl().create(url).setTag(index).setPath(buildTempPath(businessId, index, url))
        }

        // Holds one percentage per task path; a new map is made for each run.
        val percent = HashMap<String, Int>()

        val queueSet = FileDownloadQueueSet(TaskListener(percent))
        // Requests up to 50 progress callbacks per task and one automatic retry before error is
        // reported.
        queueSet.setCallbackProgressTimes(50)
        queueSet.setAutoRetryTimes(1)
        // downloadTogether runs the tasks in parallel rather than one after another.
        queueSet.downloadTogether(downloadTasks)
        queueSet.start()


    }

    override fun allDownloaded(businessId: String?, img: ArrayList<String>?): Boolean {
        return filterUndownloaded(businessId, img).isEmpty()
    }

    override fun cancelAll() {
        downloadTasks.forEach {
            it.pause()
        }
    }

    override fun getDownloadPaths(businessId: String?, img: ArrayList<String>?): List<String> {
        // Paths follow list order, using the same names filterUndownloaded checks; a null list
        // gives an empty list.
        return img?.mapIndexed { index, url -> getTargetPath(buildFileName(businessId, index, url)) } ?: emptyList()
    }

    /**
     * Positions in img of the URLs not yet downloaded. A URL counts as downloaded when
     * "<businessId>_<index>.<ext>" exists in the ditto folder, with index taken from its position
     * in img. An empty businessId reports nothing missing, so allDownloaded returns true.
     */
    private fun filterUndownloaded(businessId: String?, img: ArrayList<String>?): ArrayList<Int> {
        val result = ArrayList<Int>()
        if (businessId.isNullOrEmpty()) {
            return result
        }
        img?.forEachIndexed { index, url ->
            val postfix = FileNameUtils.getExtension(url)
            val path = getTargetPath("${businessId}_$index.$postfix")
            if (!File(path).exists()) {
                result += index
            }
        }
        return result
    }

    private fun getTargetPath(name: String?): String {
        // A null name falls back to the current time in milliseconds as the file name.
        val key = name ?: System.currentTimeMillis().toString()
        return getDittoFilePath(key)
    }

    // Files are kept in a "ditto" folder below the app's storage folder, which is created on demand.
    private fun getDittoFilePath(name: String): String {
        val root = StorageUtils.getRootPath(App.INSTANCE)
        val child = AppConfig.getExternalStoragePath() + "/ditto"
        val dir = File(root, child)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val downloadFile = File(dir, name)
        return downloadFile.absolutePath
    }

    private fun buildTempPath(businessId: String?, index: Int, url: String?): String {
        val tempDir = FileUtils.getTempDir(App.INSTANCE.applicationContext)
        return tempDir.absolutePath + File.separator + buildFileName(businessId, index, url)
    }

    private fun buildFileName(businessId: String?, index: Int, url: String?): String {
        // For businessId "b7", index 2 and a URL whose extension is "jpg", the name is "b7_2.jpg".
        val id = if (businessId.isNullOrEmpty()) System.currentTimeMillis().toString() else businessId
        return id + "_" + index + "." + FileNameUtils.getExtension(url)
    }

    private fun saveToDownloads(targetPath: String?, task: BaseDownloadTask): Boolean {
        // The temp file is deleted whether or not the copy succeeded, and the media scanner is
        // told about the target path.
        val result = FileUtils.copyFile(task.targetFilePath, targetPath)
        FileUtils.deleteFile(task.targetFilePath)
        MediaScannerConnection.scanFile(App.INSTANCE, arrayOf(targetPath), null, null)
        return result
    }

    private inner class TaskListener(val map: HashMap<String, Int>) : FileDownloadListener() {
        /**
         * Paths of tasks whose file was copied; completion requires each task to be both finished
         * and listed here.
         */
        private val saved = HashSet<String>()

        override fun warn(task: BaseDownloadTask?) {
        }

        override fun completed(task: BaseDownloadTask?) {
            Logger.log("${task?.url} <---> ${task?.targetFilePath} download complete!!!")

            task?.let {
                // The copy runs on an IO thread, and its result is handled on the main thread.
                val d = Observable.fromCallable(SaveDownloadCallable(task))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                SaveResultConsumer(task),
                                SaveErrorConsumer()
                        )
                addDisposable(d)
            }
        }

        override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

        }

        override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
        }

        override fun error(task: BaseDownloadTask?, e: Throwable?) {
            // One failed task, after its retry, pauses all the others and reports the whole
            // download as failed.
            cancelAll()
            view?.onError()
        }

        override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            task?.let {
                Logger.log("${it.url}<--->$soFarBytes<--->$totalBytes<--->${Thread.currentThread().name}")
                // Downloading counts for 70 percent, split evenly among tasks: with 2 tasks at 500
                // of 1000 bytes, 500*100*0.7/(1000*2) = 17.5, stored as 18.
                val percent = soFarBytes * 100f * 0.7f / (totalBytes * downloadTasks.size)
                Logger.log("downloadpercent: ${it.path}<--->${percent.roundToInt()}")
                map[it.path] = percent.roundToInt()
                view?.setProgress(computeTotalPercent())
            }
        }

        private fun computeTotalPercent(): Int {
            // Sums the per-task shares on top of the base of 25 and caps the total at 100, for
            // example 25 + 18 + 35 = 78.
            return min(map.values.fold(25) { acc, i -> acc + i }, 100)
        }

        private inner class SaveDownloadCallable(val task: BaseDownloadTask) : Callable<Boolean> {
            override fun call(): Boolean {
                return saveDownload()
            }

            private fun saveDownload(): Boolean {
                // task.filename comes from the temp path set in startDownload, so the copy takes
                // the "<businessId>_<index>.<ext>" name that filterUndownloaded looks for.
                val targetPath = getTargetPath(task.filename)
                return saveToDownloads(targetPath, task)
            }

        }

        private inner class SaveResultConsumer(val task: BaseDownloadTask) : Consumer<Any?> {
            override fun accept(result: Any?) {
                onSaved(result as Boolean)
            }

            private fun onSaved(result: Boolean) {
                if (result) {
                    // A copied file replaces its download share with a full share of 100/size,
                    // which is 50 with two tasks; two saved files give 25+50+50, capped at 100.
                    map[task.path] = (100f / downloadTasks.size).roundToInt()
                    saved += task.path
                    view?.setProgress(computeTotalPercent())
                    // Each save checks all tasks, so copies finishing in any order still trigger
                    // onComplete exactly when the last one is done.
                    val completed = downloadTasks.all {
                        it.status == FileDownloadStatus.completed && saved.contains(it.path)
                    }
                    if (completed) {
                        view?.onComplete()
                    }
                } else {
                    // A failed copy is handled like a download error.
                    cancelAll()
                    view?.onError()
                }
            }

        }

        private inner class SaveErrorConsumer : Consumer<Any?> {
            override fun accept(error: Any?) {
                onError(error as Throwable)
            }

            private fun onError(throwable: Throwable) {
                // An exception thrown during the copy ends the same way as a failed copy.
                cancelAll()
                view?.onError()
            }

        }
    }
}
