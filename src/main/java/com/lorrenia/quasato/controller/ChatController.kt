/*
 * Base controller that owns one audio service, chosen by chatType, together with a record session
 * state and a dedicated HandlerThread. startRecording builds SMRecordParams from its arguments and
 * hands them to the service, and stopChat stops the service only while a recording is active.
 * Service events come back through WeakCallback, which holds the controller only weakly and posts
 * listener calls onto the push thread. destroy must be the last call: it stops recording, quits
 * the thread, then releases the service and nulls it, so later calls become no-ops.
 */
package com.lorrenia.quasato.controller

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.quasato.audio.SMRecordParams
import com.lorrenia.quasato.audio.SystemAudioInfo
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.audio.media_service.SMAudioService
import com.lorrenia.quasato.audio.media_service.SMChatAudioServiceImpl
import com.lorrenia.quasato.audio.media_service.SMVocalChallengeServiceImpl
import com.lorrenia.quasato.audio.media_service.SMVoiceRoomServiceImpl
import java.lang.ref.WeakReference

abstract class ChatController(private val chatType: Int = 1) {
    protected val state = RecordSession()
    /**
     * This is null when chatType is neither 1 nor 2, and again after destroy. Every use goes
     * through a null-safe call.
     */
    protected var voiceRoomService: SMVoiceRoomServiceImpl? = null
        private set
    protected var endListener: ChatEndListener? = null
    /**
     * This flag is read only inside startRecording, so it must be set before recording starts to
     * have any effect.
     */
    private var useFixedRate = false
    protected val pushHandler: Handler
    private val pushThread: HandlerThread
    protected val callback: WeakCallback

    init {
        try {
            // 1: chat audio service, 2: vocal challenge service
            if (chatType == 1) {
                voiceRoomService = SMChatAudioServiceImpl()
            } else if (chatType == 2) {
                voiceRoomService = SMVocalChallengeServiceImpl()
            }
        } catch (e: UnsatisfiedLinkError) {
            throw e
        }
        // The thread is started here and quit only in destroy. A controller that is never
        // destroyed keeps the thread running.
        pushThread = HandlerThread("audio-push-thread")
        pushThread.start()
        pushHandler = Handler(pushThread.looper)
        // The callback is created after pushHandler exists because every event it forwards is
        // posted to that handler.
        this.callback = WeakCallback(this)
    }

    fun setUseFixedRate(boolean: Boolean) {
        this.useFixedRate = boolean
    }

    open fun startRecording(context: Context?, audioInfo: SystemAudioInfo?, rate: Double, reverb: Boolean): Int {
        // already recording
        if (state.recordState == 1) {
            return 0
        }
        state.recordState = 1
        state.recordVoiceState = 1
        state.mRecordParams = SMRecordParams.create()
        state.mRecordParams?.setReverb(reverb)
        state.mRecordParams?.run {
            this.setRate(rate)
            if (useFixedRate)
                // When useFixedRate is true, the rate is always 44100 Hz and audioInfo is ignored.
                // When it is false and audioInfo is null, the sample rate is left at whatever
                // SMRecordParams.create() sets.
                this.setSampleRate(44100)
            else
                audioInfo?.let { this.setSampleRate(it.getSampleRate()) }
            audioInfo?.let { this.setFramesPerBuffer(it.getBufferSize()) }
            this.setChannelCount(2)
            this.setOutputPath("")
            this.setVocalPath("")
            this.setAccompanyPath("")
            this.setGuidePath("")
            this.setMixPath("")
        }
        // Returns the service's start result, or 0 when there is no service.
        return voiceRoomService?.startRecord(state.mRecordParams) ?: 0
    }

    open fun stopChat() {
        // Does nothing unless the session reports an active recording. Otherwise it marks
        // recordState 4 before asking the service to stop.
        if (state.isRecording) {
            state.recordState = 4
            voiceRoomService?.stopRecord()
        }
    }

    abstract fun setEffectType(effectType: AudioEffectType)
    abstract fun setDataSource(filePath: String)
    abstract fun setChatEndListener(chatEndListener: ChatEndListener)
    abstract fun startPlayback(filePath: String)
    abstract fun selectTrack(type: Int)
    abstract fun pause()
    abstract fun resume()
    abstract fun stop()
    abstract fun getPlayStatus(): Int
    abstract fun seekTo(pos: Long)
    abstract fun getPosition(): Long
    abstract fun getDuration(): Long

    fun setVolume(type: Int, volume: Int) {
        // If volumeMap is null, the volume is not remembered in the state but is still sent to the
        // service.
        state.volumeMap?.put(type, volume)
        voiceRoomService?.setVolume(type, volume)
    }

    fun setPitch(pitch: Int) {
        voiceRoomService?.setPitch(pitch)
    }

    fun setTempo(tempo: Int) {
        voiceRoomService?.setTempo(tempo)
    }

    fun destroy() {
        // The order matters here. Recording is stopped while the service still exists, and
        // quitting the looper discards any listener posts still queued. Only then is the service
        // released.
        Logger2.info("SMChatController", "destroy")
        stopChat()
        pushThread.quit()
        voiceRoomService?.let {
            it.release()
            voiceRoomService = null
        }
    }

    interface ChatEndListener {
        fun onFinished()
        fun onLog(log: String)
    }

    protected class WeakCallback(controller: ChatController) : SMAudioService.AudioServiceCallback {
        private val controllerRef = WeakReference(controller)

        /**
         * For soundType 2, the callback removes itself from the service and then hops to the push
         * thread, where only type 1 leads to onFinished. Any other soundType is only logged.
         */
        override fun onStateChanged(type: Int, soundType: Int) {
            Logger2.debug("SMChatController", " callback type:" + type + " soundType:" + soundType)
            if (soundType == 2) {
                controllerRef.get()?.run {
                    voiceRoomService?.removeCallback(this@WeakCallback)
                    pushHandler.post {
                        // The weak reference is read again because the controller may have been
                        // collected between posting and running.
                        controllerRef.get()?.run {
                            if (type == 1) {
                                endListener?.onFinished()
                            }
                        }
                    }
                }
            }
        }

        override fun onLog(log: String) {
            // Log lines reach the listener on the push thread and are dropped if the controller is
            // already gone.
            controllerRef.get()?.run {
                pushHandler.post {
                    controllerRef.get()?.endListener?.onLog(log)
                }
            }
        }

    }

    companion object
}
