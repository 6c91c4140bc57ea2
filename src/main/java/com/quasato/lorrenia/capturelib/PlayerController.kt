/*
 * Wraps an AudioServer2 so playback commands run as tasks posted to it, with results coming back
 * through PlayerCallback. Start, pause, resume and stop each post a StateTask carrying their
 * command; when the server reports the resulting state, the matching callback method fires. A seek
 * posts a LongRangeTask whose execution reports the position through onSeek, and play-end and
 * error events from PlayEventListener go straight to the callback. Server, callback and listener
 * are set from outside; while server is null, including after release, every command is dropped
 * silently.
 */
package com.quasato.lorrenia.capturelib

import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.audio.exception.SMAudioException
import com.lorrenia.quasato.audio.parms.LongRangeListener
import com.lorrenia.quasato.audio.parms.PlayEventListener
import com.lorrenia.quasato.audio.parms.StateListener
import com.lorrenia.quasato.audio.parms.task.LongRangeTask
import com.lorrenia.quasato.audio.parms.task.StateTask
import com.lorrenia.quasato.audio.server.AudioServer
import com.lorrenia.quasato.audio.server.AudioServer.AudioCommand
import com.lorrenia.quasato.audio.server.AudioServer.AudioCommand.PAUSE
import com.lorrenia.quasato.audio.server.AudioServer.AudioCommand.RESUME
import com.lorrenia.quasato.audio.server.AudioServer.AudioCommand.START
import com.lorrenia.quasato.audio.server.AudioServer.AudioCommand.STOP
import com.lorrenia.quasato.audio.server.AudioServer2

/**
 * 通过音频服务控制播放状态，并把结果回调给外部
 */
abstract class PlayerController : PlayEventListener {

    /**
     * Receives the outcomes; when it is null, tasks are still posted but their results are
     * discarded.
     */
    var callback: PlayerCallback? = null
    /**
     * audio server 管理器
     */
    var server: AudioServer2? = null

    /**
     * Handed to every state and range task that is posted.
     */
    var listener: PlayerListener? = null

    open fun start() {
        dispatchState(START)
    }

    open fun pause() {
        dispatchState(PAUSE)
    }

    open fun resume() {
        dispatchState(RESUME)
    }

    open fun stop() {
        dispatchState(STOP)
    }

    /**
     * The reference is cleared after releasing, so later commands become no-ops and never reach a
     * released server.
     */
    open fun release() {
        server?.release()
        server = null
    }

    fun seek(position: Long) {
        Logger.log("seek_Async:$position")
        // The task is built with the position and 0. onSeek reports the current value the task
        // receives at execution, which need not equal the requested position.
        server?.postRangeTask(object : LongRangeTask(position, 0, listener) {
            @Throws(SMAudioException::class)
            override fun onExecute(current: Long, duration: Long) {
                callback?.onSeek(current)
            }
        })
    }

    private fun dispatchState(command: AudioServer.AudioCommand) {
        server?.postStateTask(object : StateTask(command, listener) {
            override fun onStateChanged(state: AudioCommand?) {
                // A null state reports nothing.
                state?.let { command ->
                    when (command) {
                        START -> {
                            callback?.onStart()
                        }
                        PAUSE -> {
                            callback?.onPause()
                        }
                        RESUME -> {
                            callback?.onResume()
                        }
                        STOP -> {
                            callback?.onStop()
                        }
                    }
                }
            }
        })
    }

    interface PlayerListener : LongRangeListener, StateListener
    interface PlayerCallback {
        @Throws(SMAudioException::class)
        fun onSeek(positon: Long)
        fun onError(code: Int)
        fun onPlayEnd()
        fun onStart()
        fun onPause()
        fun onResume()
        fun onStop()
    }

    /**
     * These PlayEventListener events are forwarded to PlayerCallback.
     */
    override fun onPlayEnd() {
        callback?.onPlayEnd()
    }

    override fun onError(code: Int) {
        callback?.onError(code)
    }
}
