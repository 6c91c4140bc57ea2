/*
 * Wraps a native audio pre-processing instance through JNI. The constructor obtains a handle from
 * nativeCreateAudioProcess, and each public method passes that handle to its external counterpart.
 * release() deletes the native instance and sets the handle to 0, so it belongs after every other
 * call.
 */
package com.lorrenia.voicechat.zego

class ZegoVoiceAudioPreProcess {
    private var handle: Long = 0

    init {
        this.handle = nativeCreateAudioProcess()
    }

    fun setMute(mute: Int) {
        setVoiceMute(this.handle, mute)
    }

    fun startRecording() {
        startRecord(this.handle)
    }

    fun stopRecording() {
        stopRecord(this.handle)
    }

    fun release() {
        deleteInstanceId(this.handle)
        this.handle = 0
    }

    external fun deleteInstanceId(handle: Long)

    external fun nativeCreateAudioProcess(): Long

    external fun setVoiceMute(handle: Long, mute: Int)

    external fun startRecord(handle: Long)

    external fun stopRecord(handle: Long)

    companion object
}
