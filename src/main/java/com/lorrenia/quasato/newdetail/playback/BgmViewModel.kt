/*
 * Feeds a playback page with three streams: a caption for the background music, the downloaded
 * lyrics, and a polled playback position mapped onto the lyric's time range. updateBgmText picks
 * the caption from the tweet and, when the first video's bgm marks lyrics as shown, stores the
 * lyric range and starts a lyric download. startPolling calls it first, so lyricStart and
 * lyricDuration are set before the 500 ms ticks read them. attachSurface and releaseSurface keep
 * at most one player Surface alive.
 */
package com.lorrenia.quasato.newdetail.playback

import android.graphics.SurfaceTexture
import android.view.Surface
import androidx.lifecycle.ViewModel
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.recorder.LyricDownloader
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import com.lorrenia.quasato.player.PlayerManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import kotlin.math.min

class BgmViewModel(private val tweet: TweetBean?) : ViewModel() {

    val lyricSubject: BehaviorSubject<LyricInfo> = BehaviorSubject.create()

    val positionSubject: BehaviorSubject<PlaybackPosition> = BehaviorSubject.create()

    val bgmTextSubject: BehaviorSubject<String> = BehaviorSubject.create()

    private var disposable: Disposable? = null
    private var surface: Surface? = null
    /**
     * These hold the lyric window in player milliseconds. Both stay 0 until a lyric-enabled bgm is
     * seen, so for non-negative positions the lyric value stays 0.
     */
    private var lyricStart = 0L
    private var lyricDuration = 0L

    private var lyricDownloader: LyricDownloader = LyricDownloader()
    private val lyricListener = object : LyricDownloader.LyricCallback {
        override fun onSuccess(lyricInfo: LyricInfo?) {
            if (lyricInfo != null) {
                lyricSubject.onNext(lyricInfo)
            }
        }

        override fun onFailure(errorCode: Int, errorMsg: String?) {
            Logger2.log("onLyricDownloadFailed---->errorMsg:$errorMsg")
        }
    }

    fun startPolling() {
        updateBgmText(tweet)

        // Each tick on the main thread publishes the raw position plus the lyric clock, clamped to
        // the window. With lyricStart 10000 and lyricDuration 20000, position 5000 gives 15000 and
        // position 25000 gives 30000.
        disposable = Observable
            .interval(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                positionSubject.onNext(
                    PlaybackPosition(
                        duration = min(PlayerManager.getInstance().position, lyricDuration) + lyricStart,
                        position = PlayerManager.getInstance().position
                    )
                )
            }
    }

    fun updateBgmText(bean: TweetBean?) {
        val userName = bean?.user?.stageName
        var bgmText =
            if (userName.isNullOrEmpty()) ResourceUtils.getString(R.string.detail_bgm_desc_without_name) else ResourceUtils.getString(
                R.string.detail_bgm_desc, userName
            )

        bean?.videos?.getOrNull(0)?.videoBgmBean?.run {
            if (lyricShow == true) {
                tweetBean?.recoding?.song?.let {
                    val lyricUrl = it.lyric_url ?: ""
                    val id = it.id ?: ""

                    if (lyricUrl.isNotEmpty() && id.isNotEmpty()) {
                        // Inside run, lyricStart and lyricEnd are the bgm bean's fields. That is
                        // why the view model's own field needs the qualified this@BgmViewModel on
                        // the next line.
                        lyricDuration = (lyricEnd ?: 0) - (lyricStart ?: 0)
                        this@BgmViewModel.lyricStart = lyricStart ?: 0

                        // Cancels any earlier download before starting a new one, so one caption
                        // update leads to at most one lyric download.
                        lyricDownloader.cancel()
                        lyricDownloader.download(lyricUrl, id, lyricListener)
                    }
                }
            }
            bgmText = if (!songName.isNullOrEmpty()) {
                StringBuffer().apply {
                    append(songName)
                    if (!recordingAuthorName.isNullOrEmpty()) {
                        append(" - @$recordingAuthorName")
                    }
                }.toString()
            } else {
                tweetBean?.user?.stageName.run {
                    if (isNullOrEmpty()) ResourceUtils.getString(R.string.detail_bgm_desc_without_name) else ResourceUtils.getString(
                        R.string.detail_bgm_desc, this
                    )
                }
            }
        }
        // This is emitted even when no bgm bean is present, so subscribers always get a caption
        // per call.
        bgmTextSubject.onNext(bgmText)
    }

    /**
     * Stops the pending lyric download and the position ticks; the surface is left to
     * releaseSurface.
     */
    override fun onCleared() {
        lyricDownloader.cancel()
        disposable?.dispose()
        disposable = null
    }

    fun attachSurface(surface: SurfaceTexture) {
        // Any earlier Surface is cleared from the player and released before the new one is handed
        // over.
        releaseSurface()
        val playerSurface = Surface(surface)
        PlayerManager.getInstance().setSurface(playerSurface)
        this.surface = playerSurface
    }

    fun releaseSurface() {
        surface?.let {
            PlayerManager.getInstance().clearSurface(it)
            it.release()
        }
        surface = null
    }

}
