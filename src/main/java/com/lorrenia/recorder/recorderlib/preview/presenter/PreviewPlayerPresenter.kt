/*
 * Implements the playback contract by delegating each of its operations to one SongPreviewPlayer
 * and by acting as that player's PreviewListener. Commands flow from the view into the player, and
 * position, readiness and error events flow from the player back to the attached view. Because
 * view is read with ?. on every call, events that arrive while no view is attached are dropped
 * without notice.
 */
package com.lorrenia.recorder.recorderlib.preview.presenter

import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import com.lorrenia.recorder.recorderlib.preview.contract.PlaybackPresenter
import com.lorrenia.recorder.recorderlib.preview.playback.SongPreviewPlayer
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.audio.exception.SMAudioException
import com.lorrenia.quasato.common.SMMediaException

class PreviewPlayerPresenter : PlaybackPresenter(), SongPreviewPlayer.PreviewListener {
    /**
     * Declared above the init block so it is already constructed when the listener is registered;
     * moving it below init would leave it uninitialized at that point.
     */
    private val player = SongPreviewPlayer()

    init {
        player.setListener(this)
    }

    /**
     * Only SMMediaException is caught here; any other exception thrown by prepare reaches the
     * caller.
     */
    override fun loadSongInfo(info: SongRecordInfo) {
        try {
            player.prepare(info)
        } catch (e: SMMediaException) {
            // error code 100001 is shown as a player error, any other code as an init error
            if (e.errCode == 100001) {
                view?.showPlayerError(e)
            } else {
                view?.showInitAVServerError(e)
            }
        }
    }

    override fun getSongInfo(): SongRecordInfo? = player.getRecordInfo()

    override fun attachSurface(surface: Surface, width: Int, height: Int) {
        player.setVideoSurface(surface, width, height)
    }

    override fun attachSurfaceHolder(surfaceHolder: SurfaceHolder) {
        player.setVideoSurfaceHolder(surfaceHolder)
    }

    override fun setSize(width: Int, height: Int) {
        player.setVideoSize(width, height)
    }

    override fun play() {
        player.startVideoPlayback()
    }

    override fun pause3() {
        player.resumeAudio()
    }

    override fun stop3() {
        player.pauseAudio()
    }

    override fun seekToTime(time: Long) {
        player.seekTo(time)
    }

    override fun release() {
        player.release()
    }

    override fun prepare() {
        player.stopVideo()
    }

    override fun setVolume(progress: Int) {
        player.setAudioPitch(progress)
    }

    override fun seekTo(method: Int) {
        player.setAdaptationType(method)
    }

    override fun applyEffectParams(audioEffects: AudioEffectType, params: FloatArray) {
        player.setEqParams(audioEffects, params)
    }

    override fun setReverbLevel(effect: AudioEffectType?, room: Float?, damp: Float?) {
        player.setReverb(effect, room, damp)
    }

    override fun setAudioEffects(type: AudioEffectType?) {
        player.applyEffect(type)
    }

    override fun setPlayRange(effect: Int, next: Int) {
        player.setTrackVolume(effect, next)
    }

    override fun isPlaying(): Boolean {
        return player.isPlaying()
    }

    /**
     * The SMAudioException itself is not passed on, so showInitAVServerError receives its default
     * null.
     */
    override fun onError(e: SMAudioException) {
        view?.showInitAVServerError()
    }

    override fun onPosition(position: Long) {
        view?.onPlaybackTime(position)
    }

    override fun onPlayReady(time: Long, videoWidth: Int, videoHeight: Int) {
        // Only this callback is posted to the main looper; onPosition and onError call the view
        // directly on whatever thread the player uses.
        Handler(Looper.getMainLooper()).post {
            view?.onPlaybackProgress(time, videoWidth, videoHeight)
        }

    }

    override fun onPlayCompleted() {
    }
}
