package com.lorrenia.voicechat

/**
 * The steps of the present voice session that the channels' trackers counted; a session's reported
 * leave (BaseVoiceChatListener) starts the count again.
 */
class VoiceChatTracker {
    private var steps = 0

    fun reset() {
        steps = 0
    }

    companion object {
        @JvmField
        val instance = VoiceChatTracker()
    }
}
