/*
 * Implements the edit presenter by forwarding each command to the EditPlayer it owns and turning
 * player events into EditView calls. It registers itself as the player's listener at construction,
 * so frame and position events come back through the PlayerListener methods at the end. Background
 * music loads on an IO thread with the result reported on the main thread; trim changes rewind
 * playback to 0, and volumes are clamped to 0..100 before reaching the player.
 */
package com.quasato.lorrenia.capturelib.previewandedit.presenter

import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.quasato.lorrenia.capturelib.previewandedit.EditPlayer
import com.quasato.lorrenia.capturelib.previewandedit.EditPresenter
import com.lorrenia.baserecord.model.EditVideoCoverModel
import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.common.SMMediaException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

class EditPresenterImpl : EditPresenter(), EditPlayer.PlayerListener {

    private val player: EditPlayer = EditPlayer()

    init {
        player.setListener(this)
    }

    override fun applyCaptureInfo(captureInfo: CaptureInfo) {
        try {
            player.applyCaptureInfo(captureInfo)
        } catch (e: SMMediaException) {
            // Error code 100001 is reported as a playback error and any other SMMediaException as
            // a save error; other exception types are not caught here.
            if (e.errCode == 100001) {
                view?.onPlayError(e)
            } else {
                view?.onSaveError(e)
            }
        }
    }

    override fun captureInfo(): CaptureInfo? {
        return player.captureInfo
    }

    override fun setSurface(surface: Surface, width: Int, height: Int) {
        player.setSurface(surface, width, height)
    }

    override fun setSurfaceHolder(surface: SurfaceHolder) {
        player.setSurfaceHolder(surface)
    }

    override fun setBackgroundMusic(music: CaptureAudioModel?) {
        // Setting the music and rewinding run together on an IO thread; onMusicLoaded(true)
        // arrives on the main thread after both succeed, and an exception from either becomes
        // onMusicLoaded(false).
        addDisposable(Observable.fromCallable(Callable<Unit> {
            player.setBackgroundMusic(music)
            seekTo(0)
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    view?.onMusicLoaded(true)
                }, Consumer {
                    Logger.error("setBackgroundMusicPathError", it)
                    view?.onMusicLoaded(false)
                }))
    }

    override fun setVideoSize(width: Int, height: Int) {
        player.setVideoSize(width, height)
    }

    override fun stopPlayback() {
        player.stop()
    }

    override fun applyBgmTrimRange(start: Long, end: Long) {
        // The third argument is false here and true in applyTrimRange, the only difference between
        // the two trim setters; both then seek to 0.
        player.applyTrimRange(start, end, false)
        seekTo(0)
    }

    fun seekTo(position: Long) {
        player.seek(position)
    }

    override fun refreshPlayer() {
        player.refresh()
    }

    override fun startPlayback() {
        player.start()
    }

    override fun pausePlayback() {
        player.pause()
    }

    override fun resetPlayer() {
        player.reset()
    }

    override fun applyTrimRange(start: Long, end: Long) {
        player.applyTrimRange(start, end, true)
        seekTo(0)
    }

    /**
     * volume 0 ~ 100
     *
     */
    override fun setVolume(volume: Int, remuxing: Boolean) {
        var value = volume
        // Clamps into 0..100, e.g. 150 becomes 100 and -5 becomes 0; setBgmVolume applies the same
        // bounds.
        if (value < 0) {
            value = 0
        } else if (value > 100) {
            value = 100
        }
        player.setVolume(value, remuxing)
    }

    override fun setBgmVolume(volume: Int, remuxing: Boolean) {
        var value = volume
        if (value < 0) {
            value = 0
        } else if (value > 100) {
            value = 100
        }
        player.setBgmVolume(value, remuxing)
    }

    override fun setCoverInfo(coverInfo: EditVideoCoverModel) {
        player.setCoverInfo(coverInfo)
    }

    override fun onPrepared() {
    }

    override fun onFrameRendered(position: Long, surfaceWidth: Int, surfaceHeight: Int) {
        // Posted to the main looper so onFrameReady runs on the main thread whichever thread the
        // player reports from, unlike onPositionChanged below, which calls the view on the
        // caller's thread.
        Handler(Looper.getMainLooper()).post { view?.onFrameReady(position, surfaceWidth, surfaceHeight) }
    }

    override fun onPositionChanged(position: Long) {
        view?.onPositionChanged(position)
    }

    override fun onPlaybackEnded() {
    }
}
