/*
 * Downloads each url in the list into a local file before it is shared and reports the overall
 * progress to the view. Each file's path comes from the content id, the url's position in the list
 * and its extension (targetOf). So shareContent, isShareable and getShareTargets find the same
 * files only when they get the urls in the same order. Each file is written under a .part name and
 * renamed once complete, so an existing target is a finished download and is skipped.
 */
package com.lorrenia.quasato.share.friend2

import android.webkit.MimeTypeMap
import com.lorrenia.quasato.share.ShareFileUtils
import com.lorrenia.quasato.share.SharePresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Saves the files of a piece of content (its videos or pictures) on the device before they are
 * shared as files: videos to Movies, pictures to DCIM, named after the content id. Files already
 * saved are not fetched again; the view sees the overall progress.
 */
class ShareDownloadPresenter : SharePresenter() {
    private val client by lazy { OkHttpClient() }
    private var task: Disposable? = null

    /**
     * Example: shareId "a1", index 0 and a url ending in .png give a1_0.png under the DCIM path,
     * while a url with no extension gives a1_0.mp4 under Movies.
     */
    private fun targetOf(shareId: String, index: Int, url: String): File {
        val ext = MimeTypeMap.getFileExtensionFromUrl(url).takeIf { it.isNotEmpty() } ?: "mp4"
        val name = "${shareId}_$index.$ext"
        val isImage = ext.equals("jpg", true) || ext.equals("jpeg", true) || ext.equals("png", true) || ext.equals("webp", true)
        return File(if (isImage) ShareFileUtils.getDcimFilePath(name) else ShareFileUtils.getMoviesFilePath(name))
    }

    override fun shareContent(shareId: String, shareType: String, shareTarget: ArrayList<String>) {
        task?.dispose()
        task = Observable.create<Int> { emitter ->
            shareTarget.forEachIndexed { index, url ->
                val target = targetOf(shareId, index, url)
                if (!target.exists()) download(url, target)
                // Integer percent after each url: with 3 urls it emits 33, 66 and 100. An empty
                // list emits nothing and completes at once, so the view goes straight to
                // showSuccess.
                emitter.onNext((index + 1) * 100 / shareTarget.size)
            }
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.showProgress(it) }, { view?.showError() }, { view?.showSuccess() })
    }

    private fun download(url: String, target: File) {
        val partial = File(target.path + ".part")
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body()
            // A failed response, or an I/O error thrown while copying or renaming, ends the run
            // through onError, so the view's showError is called and later urls are not fetched.
            if (!response.isSuccessful || body == null) throw IOException("download failed: ${response.code()}")
            partial.outputStream().use { out -> body.byteStream().copyTo(out) }
        }
        if (!partial.renameTo(target)) throw IOException("cannot save $target")
    }

    /**
     * An empty list is never shareable, even though every one of its zero files exists.
     */
    override fun isShareable(shareId: String, shareType: ArrayList<String>): Boolean =
        shareType.isNotEmpty() && shareType.indices.all { targetOf(shareId, it, shareType[it]).exists() }

    override fun getShareTargets(shareId: String, shareTypeTarget: ArrayList<String>): List<String> =
        shareTypeTarget.indices.map { targetOf(shareId, it, shareTypeTarget[it]).absolutePath }

    override fun refresh() {
        task?.dispose()
        task = null
    }
}
