/*
 * Recording-only controller bound to service type 2. Every playback method is empty, the getters
 * return 0, and setChatEndListener ignores its argument, so endListener stays null and onFinished
 * and onLog are never delivered.
 */
package com.lorrenia.quasato.controller

import android.content.Context
import com.lorrenia.quasato.audio.SystemAudioInfo
import com.lorrenia.quasato.audio.effect.AudioEffectType

class VocalChallengeController : ChatController(2) {
    override fun startRecording(context: Context?, audioInfo: SystemAudioInfo?, rate: Double, reverb: Boolean): Int {
        val ret = super.startRecording(context, audioInfo, rate, reverb)
        // Pitch is reset to 0 after the base start, so it applies to the session just begun. The
        // base return value is passed through unchanged.
        setPitch(0)
        return ret
    }

    override fun stopChat() {
        super.stopChat()
    }

    override fun setEffectType(effectType: AudioEffectType) {

    }

    override fun setDataSource(filePath: String) {

    }

    override fun setChatEndListener(chatEndListener: ChatEndListener) {

    }

    override fun startPlayback(filePath: String) {

    }

    override fun selectTrack(type: Int) {

    }

    override fun pause() {

    }

    override fun resume() {
    }

    override fun stop() {
    }

    override fun getPlayStatus(): Int {
        return 0
    }

    override fun seekTo(pos: Long) {
    }

    override fun getPosition(): Long {
        return 0
    }

    override fun getDuration(): Long {
        return 0
    }
}
