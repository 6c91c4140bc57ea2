package com.lorrenia.quasato.event

/**
 * 作品评论事件: type 1 posted, 2 deleted.
 */
class RecordingCommentEvent(val commentId: String?, val recordingId: String?, val type: Int)
