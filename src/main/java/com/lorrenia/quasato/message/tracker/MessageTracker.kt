package com.lorrenia.quasato.message.tracker

import com.lorrenia.framework.log.EventLogger

/**
 * Event logging of the message pages.
 */
object MessageTracker {

    /** A message whose link was opened. */
    @JvmStatic
    fun report(messageId: Int) {
        EventLogger.getInstance().logClick("message", "message", null, hashMapOf<String, Any?>("message_id" to messageId))
    }

    /** A tap on a user name in a message of this type. */
    @JvmStatic
    fun reportUserClick(type: Int) {
        EventLogger.getInstance().logClick("message", "user_name", null, hashMapOf<String, Any?>("message_type" to type))
    }

    /** A tap on a song name in a message of this type. */
    @JvmStatic
    fun reportSongClick(type: Int) {
        EventLogger.getInstance().logClick("message", "song_name", null, hashMapOf<String, Any?>("message_type" to type))
    }

    /** Taps on the parts of a message row. */
    object MessageReport {
        /** A tap on the sender's avatar in a message of this type. */
        @JvmStatic
        fun reportAvatarClick(type: Int) {
            EventLogger.getInstance().logClick("message", "avatar", null, hashMapOf<String, Any?>("message_type" to type))
        }
    }

    /** The unread total shown when the notification tab is opened from [source]. */
    @JvmStatic
    fun reportUnreadNum(source: String?, unreadNum: Int) {
        EventLogger.getInstance().logShow("message", "unread", null, hashMapOf<String, Any?>("source" to source, "unread_num" to unreadNum))
    }
}
