/*
 * Declares callbacks shared by preview and state listeners: audio data readiness per effect type,
 * per-segment time and duration changes, and segment path.
 */
package com.lorrenia.quasato.general.recorder.callback

import com.lorrenia.quasato.audio.effect.AudioEffectType

/**
 * 基础的监听
 *
 * @see RecorderPreviewListener
 * @see RecorderStateListener
 */
interface RecorderBaseListener {

    fun onAudioDataReady(type: AudioEffectType)
    fun onTimeChanged(time: Int, segmentIndex: Int)
    fun onDurationChanged(duration: Int, segmentIndex: Int)
    fun onPathReady(segmentPath: String?)

}
