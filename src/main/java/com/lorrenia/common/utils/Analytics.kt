package com.lorrenia.common.utils

import com.lorrenia.framework.log.EventLogger

/**
 * Tracks a step of a flow as an event of the app's event log: the category and the event, with
 * "key=value" details as the event's attributes (a detail without "=" is kept under its position).
 */
object Analytics {

    fun logEvent(category: String, event: String, vararg details: String) {
        val attributes = LinkedHashMap<String, String>()
        details.forEachIndexed { index, detail ->
            val split = detail.indexOf('=')
            if (split > 0) {
                attributes[detail.substring(0, split)] = detail.substring(split + 1)
            } else {
                attributes[index.toString()] = detail
            }
        }
        EventLogger.getInstance().logEvent(category, event, attributes)
    }

    /** The live's flow events, which carry the user and the live ("liveId=..&broadcastId=..") that the room named last. */
    @JvmField
    val tracker = Tracker()

    class Tracker {
        private var userId: String? = null
        private var liveInfo: String? = null

        fun setLiveInfo(userId: String?, liveInfo: String?) {
            this.userId = userId
            this.liveInfo = liveInfo
        }

        /** The room closed: later events carry no live. */
        fun clear() {
            userId = null
            liveInfo = null
        }

        fun log(category: String, event: String, vararg details: String) {
            logEvent(category, event, *details, "user_id=${userId ?: ""}", "live=${liveInfo ?: ""}")
        }

        fun trackEvent(category: String, event: String) {
            log(category, event)
        }
    }
}
