/*
 * Singleton that plays local songs through PartyMultiChatStreamController, holding the play list,
 * current song, mode and state. playMusic, togglePlayPause and removeFromPlayList update both the
 * player-wide playState and each song's playStatus, then post listener callbacks to the main
 * thread. initPlayer registers the completion callback that advances by mode, and release tears it
 * all down.
 */
package com.lorrenia.voicex.music

import android.text.TextUtils
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.controller.PartyMultiChatStreamController
import com.lorrenia.quasato.controller.ChatController
import com.lorrenia.quasato.general.db.voicex.bean.LocalMusicBean
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Random
import kotlin.properties.Delegates

object MusicPlayer {

    /**
     * Order sets the switchPlayMode cycle: normal, repeat, random, then normal again.
     */
    private var playModeList = arrayListOf(PlayMode.PLAY_MODE_NORMAL, PlayMode.PLAY_MODE_REPEAT, PlayMode.PLAY_MODE_RANDOM)
    private val random: Random by lazy { Random() }
    /**
     * Every assignment of true calls onDestroy at once on the calling thread; release sets it
     * before clearing listener, so the listener still hears it.
     */
    private var isDestroy: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (newValue) {
            listener?.onDestroy()
        }
    }
    var playList: MutableList<LocalMusicBean> = arrayListOf()
    var playState = PlayState.PLAY_STOP
        private set
    var currentMusic: LocalMusicBean? = playList.firstOrNull()
        get() {
            if (field == null) {
                field = playList.firstOrNull()
            }
            return field
        }
        private set
    var listener: Listener? = null
    /**
     * Counts songs skipped for missing files during seamless advance; it resets on a real start
     * and in stop(), and reaching the list size stops the player.
     */
    private var playedCount = 0

    var playMode: PlayMode = PlayMode.PLAY_MODE_NORMAL
        private set

    val currentPosition: Long
        get() = PartyMultiChatStreamController.getCurrentPosition()

    val duration: Long
        get() = PartyMultiChatStreamController.getDuration()

    /**
     * onStateChanged gets 2 when a song's path is empty and 1 when its file is missing.
     */
    interface Listener {
        /**
         * 播放状态改变
         */
        fun onStateChanged(playState: Short)

        /**
         * 切换歌曲
         */
        fun onMusicChanged(musicBean: LocalMusicBean)

        /**
         * 重置
         */
        fun onReset()

        /**
         * 播放完毕
         */
        fun onPlayEnded()

        /**
         * 播放器销毁
         */
        fun onDestroy()
    }

    enum class PlayMode {
        PLAY_MODE_NORMAL,//顺序播放
        PLAY_MODE_REPEAT,//重复播放
        PLAY_MODE_RANDOM//随机播放
    }

    /**
     * Beside this, each song's playStatus is set to 0 when stopped or left, 1 when paused and 2
     * when playing.
     */
    enum class PlayState {
        PLAY_PAUSE,
        PLAY_STOP,
        PLAY_START
    }

    /**
     * 从播放列表中移除歌曲
     * @param musicBean 待移除的歌曲
     */
    fun removeFromPlayList(musicBean: LocalMusicBean) {
        // Repeat mode would pick this same song next, so removing the playing song stops playback
        // instead of moving on.
        if (playMode == PlayMode.PLAY_MODE_REPEAT && currentMusic == musicBean) {
            playList.remove(musicBean)
            stop()  //TODO 直接停止播放是否合理?
            return
        }
        // The removed current song hands over first: if playing, the next song starts; otherwise
        // it is only selected. E.g. with A, B, C in normal mode and B playing, C starts.
        if (playList.size > 1 && currentMusic == musicBean) {
            val nextMusic = calculateNextMusic() ?: return
            if (currentMusic?.playStatus == LocalMusicBean.PLAY_START) {
                playMusic(nextMusic)
            } else {
                currentMusic?.playStatus = 0
                currentMusic = nextMusic
                AndroidSchedulers.mainThread().scheduleDirect {
                    listener?.onMusicChanged(nextMusic)
                }
            }
        }
        playList.remove(musicBean)
        if (playList.size == 0) {
            stop()
        }
    }

    /**
     * 当前正常恢复播放, 则延续上一次的播放进度
     */
    fun playMusic(musicBean: LocalMusicBean, seamless: Boolean = false, islocked: Boolean = false) {
        val fileExist: Boolean = FileUtils.fileExists(musicBean.musicPath)
        if (fileExist) {
            // Same song again: a paused one resumes only if the controller is paused too and
            // returns either way; other statuses return while playing and otherwise restart below.
            if (musicBean == currentMusic) {
                if (currentMusic?.playStatus == LocalMusicBean.PLAY_STOP) {

                } else if (currentMusic?.playStatus == LocalMusicBean.PLAY_PAUSE) {
                    //如果当前唱歌状态为暂停
                    if (PartyMultiChatStreamController.getPlayState() == PartyMultiChatStreamController.PlayState.PAUSE) {
                        playState = PlayState.PLAY_START
                        play()
                        listener?.onReset()
                    }
                    return
                } else {
                    if (isPlaying()) {
                        return
                    }
                }
            }
        }

        // Set before the path checks, so the empty-path return leaves playState at PLAY_START.
        playState = PlayState.PLAY_START
        val path = musicBean.musicPath
        //如果文件路径为空
        if (TextUtils.isEmpty(path)) {
            AndroidSchedulers.mainThread().scheduleDirect {
                listener?.onStateChanged(2)
            }
            return
        }

        if (!fileExist) {
            AndroidSchedulers.mainThread().scheduleDirect {
                listener?.onStateChanged(1)
            }
            // In repeat mode the next pick would be this same missing song, so it stops; islocked
            // also forces a stop.
            if (playMode == PlayMode.PLAY_MODE_REPEAT && currentMusic == musicBean || islocked) {
                currentMusic?.playStatus = 0
                stop()  //TODO 直接停止播放是否合理?
            } else {
                // Bounds the skip chain: with A, B, C all missing and B tapped, it tries B, C, A,
                // B, C and stops at count 3.
                if (playedCount >= playList.size) {
                    stop()
                    return
                }

                if (seamless) {
                    playedCount += 1
                }
                currentMusic?.playStatus = 0
                musicBean.playStatus = 0
                currentMusic = musicBean
                val nextMusicBean = calculateNextMusic()
                if (nextMusicBean == null) {
                    stop()
                } else {
                    playMusic(nextMusicBean, seamless = true)
                }
            }
            return
        }
        playedCount = 0

        currentMusic?.playStatus = 0
        musicBean.playStatus = 2
        currentMusic = musicBean
        // Non-null here, since TextUtils.isEmpty treats null as empty and the method returned
        // above.
        PartyMultiChatStreamController.playMusic(path!!)
        AndroidSchedulers.mainThread().scheduleDirect {
            listener?.apply {
                onReset()
                onMusicChanged(musicBean)
            }
        }
    }

    /**
     * 是否正在播放
     */
    fun isPlaying(): Boolean {
        return playState == PlayState.PLAY_START && currentMusic != null
    }

    /**
     * start播放，当前必须要有正在播放的歌曲
     */
    private fun play() {
        playState = PlayState.PLAY_START
        currentMusic?.playStatus = 2
        PartyMultiChatStreamController.resumePlayback()
        notifyPlayerUpdated()
    }

    /**
     * 暂停播放
     */
    private fun pause() {
        playState = PlayState.PLAY_PAUSE
        currentMusic?.playStatus = 1
        PartyMultiChatStreamController.pause()
        notifyPlayerUpdated()
    }

    /**
     * 停止播放
     */
    private fun stop() {
        playedCount = 0
        currentMusic = null
        playState = PlayState.PLAY_STOP
        // Reads through the getter, which after the clear above returns the list's first song, so
        // that song gets 0.
        currentMusic?.playStatus = 0
        PartyMultiChatStreamController.stop()
        notifyPlayerUpdated()
        AndroidSchedulers.mainThread().scheduleDirect {
            listener?.onPlayEnded()
        }
    }

    /**
     * 播放器状态更新，通知相关监听，更新UI
     */
    private fun notifyPlayerUpdated() {
        AndroidSchedulers.mainThread().scheduleDirect {
            listener?.onReset()
        }
    }

    /**
     * 计算下一首歌
     *
     * @return 当前循环播放模式(PLAY_MODE_NORMAL, PLAY_MODE_REPEAT, PLAY_MODE_RANDOM)下的下一首歌曲bean
     */
    private fun calculateNextMusic(): LocalMusicBean? {
        if (playList.size == 0) {
            return null
        }
        var nextMusic: LocalMusicBean? = null
        val curIdx = if (playList.indexOf(currentMusic) < 0) 0 else playList.indexOf(currentMusic)
        when (playMode) {
            PlayMode.PLAY_MODE_NORMAL -> {
                // A current song absent from the list counts as index 0. Wrap example: with three
                // songs at index 2, (2 + 1) % 3 gives 0.
                nextMusic = playList[(curIdx + 1) % playList.size]
            }

            PlayMode.PLAY_MODE_REPEAT -> nextMusic = playList[curIdx]

            PlayMode.PLAY_MODE_RANDOM -> {
                var nextIndex: Int
                // Redraws until the index differs from the current one; with one song the only
                // index is accepted.
                do {
                    nextIndex = random.nextInt(playList.size)
                } while (playList.size > 1 && nextIndex == curIdx)
                nextMusic = playList[nextIndex]
            }
        }
        return nextMusic
    }

    fun switchPlayMode(): PlayMode {
        playMode = playModeList[(playModeList.indexOf(playMode) + 1) % playModeList.size]
        when (playMode) {
            PlayMode.PLAY_MODE_REPEAT -> showToastResId(R.string.voicex_music_repeat_this_song)
            PlayMode.PLAY_MODE_RANDOM -> showToastResId(R.string.voicex_music_shuffle_play)
            PlayMode.PLAY_MODE_NORMAL -> showToastResId(R.string.voicex_music_repeat_this_playlist)
        }
        return playMode
    }

    fun initPlayer() {
        isDestroy = false
        PartyMultiChatStreamController.setCallback(PlayerControllerCallback())
    }

    fun release() {
        isDestroy = true
        // Callbacks posted by stop() read listener when they run, so any running after it is
        // cleared below find null.
        stop()
        playList.clear()
        playMode = PlayMode.PLAY_MODE_NORMAL
        currentMusic = null
        listener = null
        playState = PlayState.PLAY_STOP
    }

    /**
     * 切换歌曲播放状态(播放 -> 暂停 or 暂停 -> 播放)
     */
    fun togglePlayPause() {
        if (isPlaying()) {
            pause()
        } else {
            // Resumes or restarts through playMusic's same-song checks; after stop, the getter
            // fallback hands it the list's first song.
            currentMusic?.let { playMusic(it) }
        }
    }

    fun seekTo(seekPosition: Int) {
        PartyMultiChatStreamController.seekTo(seekPosition.toLong())
    }

    fun setVolume(volume: Int) {
        PartyMultiChatStreamController.setVolume(volume)
    }

    private class PlayerControllerCallback : ChatController.ChatEndListener {
        override fun onFinished() {
            // When a song ends it is marked stopped and the next one by mode plays, which is the
            // same song again in repeat mode.
            currentMusic?.playStatus = 0
            val nextMusicBean = calculateNextMusic()
            if (nextMusicBean != null) {
                playMusic(nextMusicBean)
            }
        }

        override fun onLog(log: String) {
        }

    }

}
