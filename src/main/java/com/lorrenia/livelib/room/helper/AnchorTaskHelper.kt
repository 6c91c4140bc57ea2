package com.lorrenia.livelib.room.helper

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.FileUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File

/** The host task's chest animations: each downloaded once into the app's download folder. */
object AnchorTaskHelper {

    /** Where the animation at [url] is kept once downloaded. */
    @JvmStatic
    fun animationFile(url: String): File = File(FileUtils.getDownloadDirPath(App.INSTANCE), "anchor_task_${url.hashCode()}")

    /** The file of the animation at [url], downloaded first when it is not there; an error without a url or when the download fails. */
    @JvmStatic
    fun getAnimationPath(url: String?): Observable<String> {
        if (url.isNullOrEmpty()) {
            return Observable.error(IllegalArgumentException("no animation"))
        }
        val file = animationFile(url)
        if (file.exists()) {
            return Observable.just(file.absolutePath)
        }
        return Observable.create<String> { emitter ->
            FileDownloader.getImpl().create(url).setPath(file.absolutePath).setListener(object : FileDownloadSampleListener() {
                override fun completed(task: BaseDownloadTask?) {
                    emitter.onNext(file.absolutePath)
                    emitter.onComplete()
                }

                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    emitter.tryOnError(e ?: IllegalStateException("download failed"))
                }
            }).start()
        }.observeOn(AndroidSchedulers.mainThread())
    }
}
