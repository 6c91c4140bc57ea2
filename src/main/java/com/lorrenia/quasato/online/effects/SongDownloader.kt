/*
 * Each call to download stops any song request and file transfer still running, then asks the KTV
 * client's API for the song's audio set. The answer is tagged with the song's id and handed to a
 * RecordResourceDownloader. That downloader's progress, success and error reach the single
 * callback set through setCallback. The request and downloader fields hold the work in flight, so
 * cancel can stop either stage.
 */
package com.lorrenia.quasato.online.effects

import com.quasato.app.model.GetUserSongResponse
import com.lorrenia.framework.App
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.general.bean.SongBean
import com.lorrenia.quasato.general.recorder.RecordResourceDownloader
import com.lorrenia.quasato.ktv.network.KtvHttpClient

/**
 * Fetches a room song's files: asks the party server for the song's file set, then downloads the
 * files, telling the callback the progress in percent and, at the end, the file set or the error.
 * One song at a time: a new download cancels the one before.
 */
class SongDownloader {

    interface DownloadCallback {
        fun onProgress(progress: Int)

        fun onSuccess(userSongResponse: GetUserSongResponse)

        fun onError(errorCode: Int, msg: String)
    }

    /**
     * The callback is read at each event, so a callback swapped mid-download gets the later
     * events, and null silences them.
     */
    private var callback: DownloadCallback? = null
    private var request: ApiSubscriber<GetUserSongResponse>? = null
    private var downloader: RecordResourceDownloader? = null

    fun setCallback(callback: DownloadCallback?) {
        this.callback = callback
    }

    fun download(song: SongBean) {
        cancel()
        val subscriber = object : ApiSubscriber<GetUserSongResponse>() {
            override fun onData(response: GetUserSongResponse) {
                // the server does not name the song: the client notes it
                response.songId = song.id
                downloadFiles(response)
            }

            override fun showError(errorCode: Int, error: String?) {
                // A missing server message becomes an empty string, since onError takes a non-null
                // text.
                callback?.onError(errorCode, error ?: "")
            }

            override fun onNetworkError() {
                callback?.onError(ERROR_NETWORK, "network error")
            }

            override fun onFinish() {
            }
        }
        request = subscriber
        KtvHttpClient.instance.api
                .getSongs(song.id, BUSINESS_TYPE_KTV, MEDIA_TYPE_AUDIO, "", 1)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
    }

    fun cancel() {
        request?.dispose()
        request = null
        downloader?.cancel()
        downloader = null
    }

    private fun downloadFiles(response: GetUserSongResponse) {
        downloader = RecordResourceDownloader(App.INSTANCE, object : RecordResourceDownloader.DownloadListener {
            override fun onDownloadStart() {
            }

            override fun onDownloadProgress(curForDownload: Long, totalForDownload: Long) {
                // This guards the division: an unknown total of 0 sends no progress. Otherwise 512
                // of 2048 gives 51200 / 2048 = 25 percent.
                if (totalForDownload > 0) {
                    callback?.onProgress((curForDownload * 100f / totalForDownload).toInt())
                }
            }

            // Cancel and pause pass nothing to the callback, so the caller hears no error for a
            // transfer it stopped itself.
            override fun onDownloadCancel() {
            }

            override fun onDownloadPause() {
            }

            override fun onDownloadSuccess() {
                // The same response given to the downloader comes back here, still carrying the
                // song id set in onData.
                callback?.onSuccess(response)
            }

            override fun onDownloadError(msg: String?) {
                callback?.onError(ERROR_DOWNLOAD, msg ?: "")
            }
        }).also { it.download(response) }
    }

    companion object {
        private const val BUSINESS_TYPE_KTV = 2
        private const val MEDIA_TYPE_AUDIO = "audio"
        /**
         * These are the class's own codes for onError: -1 when the song request fails on the
         * network, and -2 when a file download fails.
         */
        private const val ERROR_NETWORK = -1
        private const val ERROR_DOWNLOAD = -2
    }
}
