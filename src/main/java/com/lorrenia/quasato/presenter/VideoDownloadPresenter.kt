/*
 * Downloads a media file to a temporary path with FileDownloader, reports progress to the view,
 * then finishes the file according to the constructor flags. updateSetting starts a download,
 * pausing any earlier task held in downloadTask, and refreshSettings pauses that same task. On
 * completion the temp file is either watermarked into filePath on the io scheduler, copied there
 * by an AsyncTask, or, for type 1 album saves, only signalled to the view. Each of these branches
 * ends by running showLoading on the main thread.
 */
package com.lorrenia.quasato.presenter

import android.os.AsyncTask
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadLargeFileListener
import com.liulishuo.filedownloader.FileDownloader
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.settings.SettingsPresenter
import com.lorrenia.quasato.share.ShareFileUtils
import com.lorrenia.quasato.util.WatermarkHelper

/**
 * filePath is the final destination; type and saveToAlbum select how the completed temp file is
 * handled.
 */
class VideoDownloadPresenter internal constructor(val type: Int, private val filePath: String?, val saveToAlbum: Boolean) : SettingsPresenter() {

    private var downloadTask: BaseDownloadTask? = null

    override fun updateSetting(mediaUrl: String) {
        download(mediaUrl)
    }

    /**
     * Any earlier task is paused before a new one is built.
     */
    private fun download(url: String?) {
        if (downloadTask != null) {
            downloadTask?.pause()
        }

        // Resets the progress value the view gets to 0 before the new task reports any.
        view?.showErrorCode(0)

        // Without a temp path there is nowhere to download, so the view's loading is hidden and
        // nothing starts.
        val path = ShareFileUtils.createTempFilePath() ?: run {
            view?.hideLoading()
            return
        }

        // Removes any file already at the temp path before the download writes there.
        FileUtils.deleteFile(path)

        // If the destination already exists no download is started; the view gets showLoading
        // straight away, the same call each completion branch makes.
        if (FileUtils.isFileExists(filePath)) {
            view?.showLoading()
            return
        }

        downloadTask = FileDownloader.getImpl().create(url).setPath(path).setListener(object : FileDownloadLargeFileListener() {
                    override fun started(task: BaseDownloadTask?) {

                    }

                    override fun warn(task: BaseDownloadTask?) {

                    }

                    override fun completed(task: BaseDownloadTask?) {
                        // Type 1 album saves get no copy or watermark step here; only the view is
                        // told, on the main thread.
                        if (saveToAlbum) {
                            if (type == 1) {
                                io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(object : Runnable {
                                    override fun run() {
                                        view?.showLoading()
                                    }
                                })
                            } else {
                                io.reactivex.schedulers.Schedulers.io().scheduleDirect(object : Runnable {
                                    override fun run() {
                                        // Runs on the io scheduler because watermarking reads and
                                        // writes files; filePath is force-unwrapped, so it must be
                                        // non-null on this path.
                                        WatermarkHelper.addWatermark(App.INSTANCE, path, filePath!!, object : WatermarkHelper.Callback {
                                            override fun onSuccess() {
                                                FileUtils.deleteFile(path)
                                                // the view's progress ring animates: on the main thread
                                                io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect { view?.showLoading() }
                                            }

                                            override fun onFailed() {
                                                //处理失败时直接拷贝下载的文件
                                                FileUtils.copyFile(path, filePath!!)
                                                FileUtils.deleteFile(path)
                                                // the view's progress ring animates: on the main thread
                                                io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect { view?.showLoading() }
                                            }
                                        })

                                    }

                                })
                            }
                        } else {
                            // Without album saving the temp file is copied to filePath and deleted
                            // off the main thread; onPostExecute then runs showLoading on the main
                            // thread.
                            object : AsyncTask<Void, Void, Void>() {
                                override fun doInBackground(vararg voids: Void?): Void? {
                                    FileUtils.copyFile(path, filePath!!)
                                    FileUtils.deleteFile(path)
                                    return null
                                }

                                override fun onPostExecute(aVoid: Void?) {
                                    super.onPostExecute(aVoid)
                                    view?.showLoading()
                                }
                            }.execute()
                        }

                    }

                    override fun progress(task: BaseDownloadTask?, soFar: Long, total: Long) {
                        Logger.log("total=" + total + " now=" + soFar)
                        // Converts bytes to a whole percentage via float division: 512 of 2048
                        // bytes gives 51200f / 2048 = 25.
                        view?.showErrorCode((soFar * 100f / total).toInt())
                    }

                    override fun pending(task: BaseDownloadTask?, soFar: Long, total: Long) {

                    }

                    override fun paused(task: BaseDownloadTask?, soFar: Long, total: Long) {

                    }

                    // Any download error shows the share_video_fail string; downloadTask stays
                    // set, so a later pause still targets it.
                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        val message = ResourceUtils.getString(R.string.share_video_fail)
                        view?.showMessage(message)
                    }
                })
        downloadTask?.start()
    }

    /**
     * Pauses a running task, the same as before a new download.
     */
    override fun refreshSettings() {
        if (downloadTask != null) {
            downloadTask?.pause()
        }
    }
}
