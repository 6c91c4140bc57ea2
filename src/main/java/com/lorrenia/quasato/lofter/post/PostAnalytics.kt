/*
 * Builds parameter maps for post-flow analytics and sends them through EventLogger, and derives
 * post type and media type strings from a draft. pageIndex is shared state that logMediaEvent
 * reads at call time, so it must be set before that call.
 */
package com.lorrenia.quasato.lofter.post

import androidx.collection.ArrayMap
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.quasato.tweet.draft.TweetDraft
import com.lorrenia.framework.utils.CollectionUtils

object PostAnalytics {
    @JvmStatic
    var pageIndex: Long = 0

    @JvmStatic
    fun logRecommendTopic(page: String?, action: String?, id: String?, topic: String?) {
        val map = ArrayMap<String, Any?>()
        map["name"] = topic
        map["topic_id"] = id
        EventLogger.getInstance().logEvent(page, "recommend_topic", action, map)
    }

    @JvmStatic
    fun getPostType(draftContent: TweetDraft.DraftContent?): String? {
        // Videos win over images, and images win over text. A draft with one video and three
        // images gives "video", a text-only draft gives "text", and an empty draft gives null.
        return when {
            draftContent == null -> null
            !CollectionUtils.isEmpty(draftContent.videos) -> "video"
            !CollectionUtils.isEmpty(draftContent.images) -> "image"
            !draftContent.text.isNullOrEmpty() -> "text"
            else -> null
        }
    }

    @JvmStatic
    fun getMediaType(draftContent: TweetDraft.DraftContent?): String? {
        return when {
            draftContent == null -> null
            !CollectionUtils.isEmpty(draftContent.videos) -> draftContent.videos?.getOrNull(0)?.source
            !CollectionUtils.isEmpty(draftContent.images) -> {
                val set = mutableSetOf<String?>()
                draftContent.images?.let { images -> images.forEach { set.add(it.source) } }
                // Image sources are collected into a set, so duplicates count once: sources a, a
                // give a, while a, b give "mix". The set cannot be empty here because images is
                // non-empty, and a single null source yields null.
                if (set.size >= 2) "mix" else set.first()
            }
            else -> null
        }
    }

    @JvmStatic
    fun logMediaEvent(page: String?, action: String?, source: String?, mediaType: String?, dataSource: String?) {
        val map = ArrayMap<String, Any?>()
        map["index"] = pageIndex
        map["media_type"] = mediaType
        map["data_source"] = dataSource
        // The logger receives source before action, the reverse of this method's parameter order;
        // the other log methods below do the same.
        EventLogger.getInstance().logEvent(page, source, action, map)
    }

    @JvmStatic
    fun logEvent(page: String?, action: String?, source: String?) {
        EventLogger.getInstance().logEvent(page, source, action, null)
    }

    @JvmStatic
    fun logResult(page: String?, action: String?, source: String?, success: Boolean) {
        val map = ArrayMap<String, Any?>()
        map["result"] = if (success) "success" else "failed"
        EventLogger.getInstance().logEvent(page, source, action, map)
    }

    @JvmStatic
    fun logEventWithParams(page: String?, action: String?, source: String?, params: Map<String, Any>) {
        EventLogger.getInstance().logEvent(page, source, action, params)
    }
}
