package com.lorrenia.quasato.push.db

import com.lorrenia.common.bean.NotificationBean
import org.json.JSONObject

/**
 * A received push waiting to be shown: the parsed [bean] and the JSON it came as, from which the
 * show rules read its category, time, target and how often it was shown.
 *
 * Times in the JSON are in seconds. A push with a time ahead of now is timed: it shows then. One
 * whose expiry time has passed is no longer valid.
 */
class NotificationQueue(val bean: NotificationBean?, val json: String) {

    private val data: JSONObject = try {
        JSONObject(json)
    } catch (e: Exception) {
        JSONObject()
    }

    /** Tells one push from another; a push sent twice keeps its id. */
    val uniqueId: String = data.optString("unique_id").ifEmpty { data.optString("id").ifEmpty { json.hashCode().toString() } }

    val type: String? = data.optString("type").ifEmpty { null }

    val category: String? = data.optString("category").ifEmpty { null }

    val targetId: String? = data.optString("target_id").ifEmpty { null }

    val targetUserId: String? = data.optString("target_user_id").ifEmpty { null }

    /** 0 when the push is about someone the user knows. */
    val isStranger: Int = data.optInt("is_stranger", 1)

    val timestamp: Long? = if (data.has("timestamp")) data.optLong("timestamp") else null

    val showCount: Int? = if (data.has("show_count")) data.optInt("show_count") else null

    private val expireTime: Long? = if (data.has("expire_time")) data.optLong("expire_time") else null

    /** 0 waiting, 2 held back because notifications were off. */
    var status: Int = 0

    val isTimed: Boolean
        get() = (timestamp ?: 0) * 1000 > System.currentTimeMillis()

    val isValid: Boolean
        get() = expireTime == null || expireTime * 1000 > System.currentTimeMillis()

    fun insert() {
        PushMessageStore.save(this)
    }

    fun update() {
        PushMessageStore.save(this)
    }
}
