/*
 * Plays a tapped song's bgmUrl in the muted player from playerInstance and reports start, stop and
 * completion to the view. getCallback stores the song in currentSong and opens or replays it, and
 * onProgress maps player codes to view callbacks for that song. resume adds the state listener,
 * and pause stops playback and removes the listener. From attachView on, a PickSongEvent posted on
 * RxBus also stops playback.
 */
package com.lorrenia.recorder.recorderlib.picksong.impl

import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.picksong.adapter.SongItemAdapter
import com.lorrenia.recorder.recorderlib.picksong.event.PickSongEvent
import com.lorrenia.recorder.recorderlib.picksong.presenter.BasePickSongPresenter
import com.lorrenia.recorder.recorderlib.picksong.presenter.PickSongView
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.general.event.IntWrapper
import com.lorrenia.quasato.player.DispatchingPlayer
import com.lorrenia.quasato.player.Playback
import com.lorrenia.quasato.player.playerInstance

open class PickSongPlayerPresenter(dataSource: DataSource<Any>) :
    BasePickSongPresenter(dataSource),
    Playback.ProgressListener {
    /**
     * Lets getCallback post IntWrapper(10) on RxBus only once per presenter.
     */
    private var networkEventSent = false
    private val player: DispatchingPlayer = playerInstance
    /**
     * Set on code 31 and cleared when the same song is replayed on a non-seekable player.
     */
    private var pendingResume = false
    /**
     * Set on each new open and cleared by the first code 21, so onSongStarted fires once per open.
     */
    private var playStartTime: Long = 0
    private var currentSong: SongItemAdapter.SongModel? = null

    override fun attachView(view: PickSongView) {
        super.attachView(view)
        player.isMuted = true

        addDisposable(
            RxBus.getInstance().toObservable(PickSongEvent::class.java)
                .compose<PickSongEvent>(RxCache.passThroughTransformer())
                .subscribe { stopPlayback() },
        )
    }

    override fun getCallback(
        songModel: SongItemAdapter.SongModel?,
    ) {
        currentSong = songModel
        if (!networkEventSent) {
            RxBus.getInstance().post(IntWrapper(10))
            networkEventSent = true
        }
        songModel?.let {
            // A different URL is opened and played from the start; a null bgmUrl opens an empty
            // string.
            if ("${player.getUri()}" != it.bgmUrl) {
                playStartTime = System.currentTimeMillis()
                player.open(it.bgmUrl ?: "", true, true)
                player.play()
            } else {
                // Same song tapped again: stop if the player is seekable, otherwise play again.
                if (player.isSeekable()) {
                    player.stop()
                } else {
                    player.play()
                    if (pendingResume) {
                        pendingResume = false
                    }
                }
            }
        }
    }

    override fun resume() {
        super.resume()
        registerPlayerListener()
    }

    override fun pause() {
        super.pause()
        unregisterPlayerListener()
    }

    private fun registerPlayerListener() {
        player.addStateListener(this)
    }

    private fun unregisterPlayerListener() {
        // Pausing always stops playback, so the song does not keep playing once the presenter
        // stops listening.
        stopPlayback()
        player.removeStateListener(this)
    }

    override fun stopPlayback() {
        player.stop()
    }

    // progress carries the player's state code
    override fun onProgress(mp: Playback, progress: Int) {
        when (progress) {
            -1 -> {
                showToast(ResourceUtils.getString(R.string.network_error))
                view?.onSongCompleted(currentSong)
            }
            11 -> {
                view?.onSongStopped(currentSong)
            }
            21 -> {
                if (playStartTime > 0) {
                    view?.onSongStarted(currentSong)
                    playStartTime = 0
                }
            }
            23 -> {
                view?.onSongCompleted(currentSong)
            }
            // Rewinds to the start and stops, marking pendingResume for the next replay.
            31 -> {
                pendingResume = true
                player.seekToPosition(0)
                player.stop()
            }
            else -> {
            }
        }
    }
}
