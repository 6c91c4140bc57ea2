/*
 * Sends onboarding analytics through the shared EventLogger: one show event and four kinds of
 * click event. The user-related helpers put user_id, with null turned into an empty string, and
 * r_info, then merge the caller's bundle, whose keys overwrite those two on a clash.
 */
package com.lorrenia.quasato.user.guide

import androidx.collection.ArrayMap
import com.lorrenia.framework.log.EventLogger

/** The onboarding guide's event logs. */
object GuideLogger {

/**
 * Logs a show of a user_item element; page and itemId go to EventLogger unchanged.
 */
fun logFollowItemShow(userId: String?, page: String?, itemId: String?, rInfo: String?, bundle: Map<String, Any?>?) {
    val params = ArrayMap<String, Any?>().apply {
        put("user_id", userId ?: "")
        put("r_info", rInfo)
        bundle?.let { putAll(it) }
    }
    EventLogger.getInstance().logShow(page, "user_item", itemId, params)
}

fun logFollowItemClick(userId: String?, page: String?, itemId: String?, rInfo: String?, bundle: Map<String, Any?>?) {
    val params = ArrayMap<String, Any?>().apply {
        put("user_id", userId ?: "")
        put("r_info", rInfo)
        bundle?.let { putAll(it) }
    }
    EventLogger.getInstance().logClick(page, "user_item", itemId, params)
}

/**
 * Same parameters as the item click, but logged against the follow element.
 */
fun logFollowClick(userId: String?, page: String?, itemId: String?, rInfo: String?, bundle: Map<String, Any?>?) {
    val params = ArrayMap<String, Any?>().apply {
        put("user_id", userId ?: "")
        put("r_info", rInfo)
        bundle?.let { putAll(it) }
    }
    EventLogger.getInstance().logClick(page, "follow", itemId, params)
}

/**
 * Takes no bundle or user id; family_count may be null.
 */
fun logNextFamilyCount(followingCount: Int?, page: String?, itemId: String?) {
    val params = ArrayMap<String, Any?>().apply {
        put("family_count", followingCount)
    }
    EventLogger.getInstance().logClick(page, "next", itemId, params)

}

fun logCloseClick(userId: String?, page: String?, itemId: String?, rInfo: String?, bundle: Map<String, Any?>?) {
    val params = ArrayMap<String, Any?>().apply {
        put("user_id", userId ?: "")
        put("r_info", rInfo)
        bundle?.let { putAll(it) }
    }
    EventLogger.getInstance().logClick(page, "close", itemId, params)
}
}
