/*
 * Plays bgm previews through the shared player instance and turns its numeric state codes into
 * BgmPlayView callbacks. The presenter listens to the player between resume and pause, and between
 * ResumeBgmEvent and PauseBgmEvent. Each detach also stops playback. playBgm opens a new url
 * paused at the song's start time, and a repeat of the loaded url stops or pauses it.
 */
package com.quasato.lorrenia.capturelib.pickbgm.impl

import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.pickbgm.adapter.SongAdapter.SongModel
import com.quasato.lorrenia.capturelib.pickbgm.contract.BgmBasePresenter
import com.quasato.lorrenia.capturelib.pickbgm.contract.BgmPlayView
import com.quasato.lorrenia.capturelib.pickbgm.event.PauseBgmEvent
import com.quasato.lorrenia.capturelib.pickbgm.event.ResumeBgmEvent
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.general.event.IntWrapper
import com.lorrenia.quasato.general.list.DataSource
import com.lorrenia.quasato.player.Playback
import com.lorrenia.quasato.player.getPlayerInstance
import io.reactivex.android.schedulers.AndroidSchedulers

open class BgmPlayerPresenter(dataSource: DataSource<Any>) : BgmBasePresenter(dataSource),
    Playback.ProgressListener {
    private val player = getPlayerInstance()
    private var currentBgm: SongModel? = null

    // 是否增加过操作，如果增加过传 10，不增加不传
    private var hasSentPlayEvent: Boolean = false

    /**
     * 由于这个播放器是公共的视频播放器，所以设置这个标记，标记切换到的播放的视频是否需要 seek 到开始点
     */
    private var shouldSeekStart: Boolean = false

    // 开始播放的时间  系统时间毫秒值
    private var playStartTime: Long = 0L

    override fun attachView(view: BgmPlayView?) {
        super.attachView(view)
        addDisposable(RxBus.getInstance().toObservable(PauseBgmEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                unregisterPlayerListener()
            })
        addDisposable(RxBus.getInstance().toObservable(ResumeBgmEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                registerPlayerListener()
            })
        // The player is muted as soon as a view attaches.
        player.isMuted = true
    }

    override fun playBgm(bgm: SongModel?) {
        currentBgm = bgm
        if (!hasSentPlayEvent) {
            RxBus.getInstance().post(IntWrapper(10))
            hasSentPlayEvent = true
        }
        bgm?.let {
            // The player's uri is compared as text with the song url, so a null uri becomes the
            // text "null".
            val uri = "${player.getUri()}"
            if (uri != it.bgmUrl) {
                playStartTime = System.currentTimeMillis()
                player.open(it.bgmUrl ?: "", true, true)
                player.pause()
                //noinspection CheckResult
                player.seekToPosition(it.startTime)
            } else {
                if (player.isSeekable()) {
                    player.stop()
                } else {
                    player.pause()
                    if (shouldSeekStart) {
                        //noinspection CheckResult
                        player.seekToPosition(it.startTime)
                        shouldSeekStart = false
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
        stopBgm()
        player.removeStateListener(this)
    }

    override fun stopBgm() {
        player.stop()
    }

    /**
     * Codes not matched below are ignored.
     */
    override fun onProgress(mp: Playback, what: Int) {
        when (what) {
            23 -> {
                view?.onPlayStarted(currentBgm)
            }
            31 -> {
                shouldSeekStart = true
                //noinspection CheckResult
                player.seekToPosition(0)
                player.stop()
            }
            21 -> {
                // playStartTime is reset after reporting, so code 21 yields completion and
                // duration at most once per opened url. For example, opened at 1000 ms and ending
                // at 31000 ms reports 30000.
                if (playStartTime > 0L) {
                    view?.onPlayCompleted(currentBgm)
                    val playEndTime = System.currentTimeMillis()
                    view?.onPlayDuration(currentBgm, playEndTime - playStartTime)
                    playStartTime = 0L
                }
            }

            11 -> {
                view?.onPlayBuffering(currentBgm)
            }

            -1 -> {
                showToast(ResourceUtils.getString(R.string.capture_bgm_use_net_error))
                // 出错时提示，并按开始播放回调
                view?.onPlayStarted(currentBgm)
            }
        }
    }
}
