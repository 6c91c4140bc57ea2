/*
 * Process-wide holder of the current VideoCallDelegate, created lazily under a lock and reached
 * through instance. isInCall is true only when a session is set and reports an active participant,
 * so a null session reads as not in a call.
 */
package com.lorrenia.livelib.room.call

import com.lorrenia.livelib.room.delegate.VideoCallDelegate

class LiveCallManager private constructor() {

    private var callSession: VideoCallDelegate? = null

    fun setCallSession(call: VideoCallDelegate?) {
        this.callSession = call
    }

    //是否处于视频通话状态中
    fun isInCall() = if (callSession?.hasActiveParticipant() == true) {
        true
    } else {
        false
    }

    companion object {

        val instance: LiveCallManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LiveCallManager()
        }
    }
}
