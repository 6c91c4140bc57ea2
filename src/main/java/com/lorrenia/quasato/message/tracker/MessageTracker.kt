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

    /** The unread total shown when the notification tab is opened from [source]. */
    @JvmStatic
    fun reportUnreadNum(source: String?, unreadNum: Int) {
        EventLogger.getInstance().logShow("message", "unread", null, hashMapOf<String, Any?>("source" to source, "unread_num" to unreadNum))
    }
}
