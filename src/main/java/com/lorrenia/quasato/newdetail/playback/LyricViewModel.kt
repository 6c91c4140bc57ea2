/*
 * Drives a recording's full-screen page from the shared player state. start() reads the current
 * media, requests its lyrics and then keeps four subjects fed: lyrics, a lyric clock, the raw
 * position and the playing item. A 500 ms poll produces the two time values, and RxBus
 * RecordingRef events signal a song switch. On a switch it reloads lyrics, republishes the item
 * and re-binds the last attached TextureView to the player. The downloader is only created in
 * start(), so lyric loading does nothing before start() is called.
 */
package com.lorrenia.quasato.newdetail.playback

import android.view.TextureView
import androidx.lifecycle.ViewModel
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.general.recorder.LyricDownloader
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.event.RecordingRef
import com.lorrenia.quasato.player.playlist.MediaItem
import com.lorrenia.quasato.player.playlist.PlayDataManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/** The recording's full screen page (`RecordingScreenFragment`) names this view model so. */
typealias RecordingScreenViewModel = LyricViewModel

class LyricViewModel : ViewModel() {

    /**
     * This controller is captured once and used for the texture calls, while the poll looks up
     * PlayerController.get() on every tick.
     */
    private val playControl = PlayerController.get()

    private var disposable: Disposable? = null
    private var progressDisposable: Disposable? = null

    val lyricSubject: BehaviorSubject<LyricInfo> = BehaviorSubject.create()

    val lyricTimeSubject: BehaviorSubject<Long> = BehaviorSubject.create()

    val playPositionSubject: BehaviorSubject<Long> = BehaviorSubject.create()

    val playSourceSubject: BehaviorSubject<MediaItem> = BehaviorSubject.create()

    private var lyricDownloader: LyricDownloader? = null

    /**
     * Held weakly so the view model does not keep the page's TextureView alive. It is only used to
     * re-bind after a song switch.
     */
    private var textureRef: WeakReference<TextureView>? = null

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

    fun observeLyric(): Observable<LyricInfo> = lyricSubject

    fun observeLyricTime(): Observable<Long> = lyricTimeSubject

    fun observeProgress(): Observable<Long> = playPositionSubject

    fun observePlayItem(): Observable<MediaItem> = playSourceSubject

    fun start() {
        lyricDownloader = LyricDownloader()

        val dataSource = PlayDataManager.getCurrentMedia()
        if (dataSource != null) {
            loadLyric(dataSource)
            playSourceSubject.onNext(dataSource)
        }

        // 歌词轮询
        disposable = Observable
            .interval(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val position = PlayerController.get().getCurrentPosition()
                val dataSource = PlayDataManager.getCurrentMedia()
                val recording = dataSource?.recordings
                // Nothing is emitted while the position is 0 or the media has no recording.
                // Position 12000 with a lyricStartOffsetTime of 3000 publishes lyric time 15000
                // and progress 12000.
                if (position > 0 && recording != null) {
                    lyricTimeSubject.onNext(position + recording.lyricStartOffsetTime)
                    playPositionSubject.onNext(position)
                }
            }

        // 切歌监听
        progressDisposable = RxBus.getInstance()
            .toObservable(RecordingRef::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { playSwitchEvent ->
                try {
                    // The try/catch stops one bad switch event from ending this RxBus
                    // subscription, which would otherwise stop all later switches from being
                    // handled.
                    val currentMedia = playSwitchEvent.recording
                    loadLyric(currentMedia)
                    playSourceSubject.onNext(currentMedia)
                    // A new source needs the existing TextureView bound again for its video to
                    // show.
                    textureRef?.get()?.let { attachSurface(it) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }

    private fun loadLyric(mediaItem: MediaItem) {
        // The `!= true` check also passes when the downloader is null. In that case the safe calls
        // below do nothing.
        if (lyricDownloader?.isSameSong(mediaItem.songId) != true) {
            // Cancels the previous song's download first, so a late result for the old song does
            // not follow the new song's lyrics.
            lyricDownloader?.cancel()
            lyricDownloader?.download(
                mediaItem.recordings?.song?.lyric_url,
                mediaItem.songId,
                lyricListener
            )
        }
    }

    /**
     * Disposes both subscriptions and cancels the download. The TextureView binding is only undone
     * by detachSurface.
     */
    override fun onCleared() {
        lyricDownloader?.cancel()
        disposable?.dispose()
        disposable = null
        progressDisposable?.dispose()
        progressDisposable = null
    }

    fun attachSurface(surface: TextureView) {
        playControl.getPlayer()?.setTextureView(surface)
        textureRef = WeakReference(surface)
    }

    fun detachSurface(surface: TextureView) {
        playControl.getPlayer()?.clearTextureView(surface)
        // Clearing the weak reference stops later song switches from re-binding this view.
        textureRef?.clear()
    }


}
