/*
 * Forwards every playback command to the voice-room service that the base class creates for chat
 * type 1, since the no-argument constructor keeps the default chat type. Each call does nothing
 * when the service is null, for example after destroy. In that case getPosition and getDuration
 * return -1, while getPlayStatus returns 0.
 */
package com.lorrenia.quasato.controller

import com.lorrenia.quasato.audio.effect.AudioEffectType

class ChatAudioController() : ChatController() {
    override fun setChatEndListener(chatEndListener: ChatEndListener) {
        this.endListener = chatEndListener
    }

    override fun setEffectType(effectType: AudioEffectType) {
        // The effect type is stored in the session state even when there is no service to apply it
        // to.
        state.effectType = effectType
        voiceRoomService?.setEffectType(effectType)
    }

    override fun selectTrack(type: Int) {
        voiceRoomService?.selectTrack(type)
    }

    override fun pause() {
        voiceRoomService?.pause()
    }

    override fun resume() {
        voiceRoomService?.resume()
    }

    override fun stop() {
        voiceRoomService?.stop()
    }

    override fun getPlayStatus(): Int {
        return voiceRoomService?.getPlayStatus() ?: 0
    }

    override fun setDataSource(filePath: String) {
        voiceRoomService?.setDataSource(filePath)
    }

    override fun startPlayback(filePath: String) {
        voiceRoomService?.let {
            // The callback is registered before playback starts so that the end-of-playback state
            // change reaches endListener. The callback unregisters itself once it sees soundType
            // 2.
            it.addCallback(callback)
            it.startPlayback(filePath)
        }
    }

    override fun seekTo(pos: Long) {
        voiceRoomService?.seekTo(pos)
    }

    override fun getPosition(): Long {
        return voiceRoomService?.getPosition()?.toLong() ?: -1
    }

    override fun getDuration(): Long {
        return voiceRoomService?.getDuration() ?: -1
    }
}
