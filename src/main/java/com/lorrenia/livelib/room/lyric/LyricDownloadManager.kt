package com.lorrenia.livelib.room.lyric

import com.quasato.app.model.GetUserSongResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.quasato.general.recorder.LyricDownloader
import io.reactivex.disposables.Disposable

/**
 * Fetches the lyric of the song that the live room plays, one song at a time: by its lyric file's
 * address (the host's song), or by the song alone (a viewer: the song's files are asked of the
 * server first). A new download or reset drops the one before.
 */
class LyricDownloadManager {

    private val downloader = LyricDownloader()
    private var songId: String? = null
    private var downloading = false
    private var request: Disposable? = null

    fun isDownloading(songId: String): Boolean = downloading && songId == this.songId

    /** A viewer's download: the song's lyric file is looked up first. */
    fun download(songId: String, listener: LyricDownloader.LyricCallback) {
        start(songId)
        if (downloader.isDownloaded(songId)) {
            fetch(null, songId, listener)
            return
        }
        val subscriber = object : ApiSubscriber<GetUserSongResponse>() {
            override fun onData(t: GetUserSongResponse) {
                fetch(t.lyrics_FileName, songId, listener)
            }

            override fun showError(errorCode: Int, message: String?) {
                failed(listener, errorCode, message)
            }

            override fun onNetworkError() {
                failed(listener, -1, "network error")
            }

            override fun onFinish() {}
        }
        LiveApiRepository.api.getSongs(songId, BUSINESS_TYPE_LIVE, MEDIA_TYPE_AUDIO, "", 1)
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        request = subscriber.getDisposable()
    }

    /** The host's download: the lyric file's address is known. */
    fun download(url: String?, songId: String, listener: LyricDownloader.LyricCallback) {
        start(songId)
        fetch(url, songId, listener)
    }

    private fun start(songId: String) {
        reset()
        this.songId = songId
        downloading = true
    }

    private fun fetch(url: String?, songId: String, listener: LyricDownloader.LyricCallback) {
        downloader.download(url, songId, object : LyricDownloader.LyricCallback {
            override fun onSuccess(lyric: com.lorrenia.quasato.general.recorder.performance.LyricInfo?) {
                downloading = false
                listener.onSuccess(lyric)
            }

            override fun onFailure(code: Int, message: String?) {
                failed(listener, code, message)
            }
        })
    }

    private fun failed(listener: LyricDownloader.LyricCallback, code: Int, message: String?) {
        downloading = false
        listener.onFailure(code, message)
    }

    fun reset() {
        request?.dispose()
        request = null
        downloader.cancel()
        downloading = false
        songId = null
    }

    companion object {
        private const val BUSINESS_TYPE_LIVE = 2
        private const val MEDIA_TYPE_AUDIO = "audio"
    }
}
