package com.lorrenia.quasato.recording

/**
 *
 * 喜欢录音时发出的事件类
 */
class RecordingLikeEvent(@JvmField var recordingId: String, @JvmField var liked: Boolean, @JvmField var completed: Boolean)
