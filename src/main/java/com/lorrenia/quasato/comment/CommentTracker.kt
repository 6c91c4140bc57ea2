/*
 * Builds analytics parameter maps for comment actions on recording play-detail and image-detail
 * screens, and passes each one to EventLogger under the "playdetail:comments" or
 * "imagedetail:comments" page. The methods keep no state: each fills a fresh map with the shared
 * key names, turns a boolean result into a "success" or "failed" string, and makes exactly one
 * logger call. Some play-side methods also take the page from the current player record or merge
 * TweetTrendLogBean fields into the map. The methods are @JvmStatic so Java callers reach them
 * without going through INSTANCE, and no call order is required.
 */
package com.lorrenia.quasato.comment

import androidx.collection.ArrayMap
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean

object CommentTracker {

    /**
     * Key names shared by the play and image variants, so both screens report under the same
     * parameter schema.
     */
    private val recordingIdKey = "recording_id"

    private val imageIdKey = "image_id"

    private val commentCountKey = "comment_count"

    private val mediaTypeKey = "media_type"

    private val commentIdKey = "comment_id"

    private val authorKey = "author"

    private const val reasonKey = "reason"

    private val resultKey = "result"

    /**
     * Every result-reporting method writes successValue for true and failedValue for false under
     * resultKey.
     */
    private val successValue = "success"

    private val failedValue = "failed"

    @JvmStatic
    fun logRecordingComment(recordingId: String, count: Int, mediaType: String) {
        val param = HashMap<String, Any>()
        param[recordingIdKey] = recordingId
        param[commentCountKey] = count
        param[mediaTypeKey] = mediaType
        // The third argument is the page of the currently playing record's log data; if there is
        // no current record, or its logRecord or page is null, "playdetail" is used instead.
        EventLogger.instance.logEventAction("playdetail:comments", "comment", PlayerFacade.getCurrentRecord()?.logRecord?.page
                ?: "playdetail", param)
    }


    /** The comments of a recommended recording were shown, with the recommendation info. */
    @JvmStatic
    fun logCommentShow(recordingId: String, count: Int, recommendInfo: String?) {
        // The map allows null values because recommendInfo may be null, and a null recommendInfo
        // is still stored under "r_info" as a null entry rather than left out.
        val param = HashMap<String, Any?>()
        param[recordingIdKey] = recordingId
        param[commentCountKey] = count
        param["r_info"] = recommendInfo
        EventLogger.instance.logShow("playdetail:comments", "comment", PlayerFacade.getCurrentRecord()?.logRecord?.page
                ?: "playdetail", param)
    }

    @JvmStatic
    fun logPlayPost(source: String, result: Boolean, logBean: TweetTrendLogBean?) {
        val param = HashMap<String, Any?>()
        param[resultKey] = if (result) successValue else failedValue
        // toParams merges logBean's fields into the same map after the result entry has been set.
        TweetTrendLogBean.toParams(param, logBean)
        EventLogger.instance.logEvent("playdetail:comments", "post", source, param)
    }

    @JvmStatic
    fun logImagePost(source: String, result: Boolean) {
        val param = HashMap<String, Any>()
        param[resultKey] = if (result) successValue else failedValue
        EventLogger.instance.logEvent("imagedetail:comments", "post", source, param)
    }

    @JvmStatic
    fun logImageComment(imageId: String, count: Int, mediaType: String, source: String) {
        val param = HashMap<String, Any>()
        param[imageIdKey] = imageId
        param[commentCountKey] = count
        param[mediaTypeKey] = mediaType
        // Unlike logRecordingComment, the page here comes from the caller's source and not from
        // the player.
        EventLogger.instance.logEventAction("imagedetail:comments", "comment", source, param)
    }

    @JvmStatic
    fun logPlayResend(source: String, result: Boolean) {
        val param = HashMap<String, Any>()
        param[resultKey] = if (result) successValue else failedValue
        EventLogger.instance.logEvent("playdetail:comments", "resend", source, param)
    }

    @JvmStatic
    fun logImageResend(source: String, result: Boolean) {
        val param = HashMap<String, Any>()
        param[resultKey] = if (result) successValue else failedValue
        EventLogger.instance.logEvent("imagedetail:comments", "resend", source, param)
    }

    @JvmStatic
    fun logPlayReply(source: String, recordingId: String?, commentId: String?, author: String?) {
        // The map's values are typed non-null, so a missing id or author is stored as an empty
        // string; for example, logPlayReply("feed", null, "c1", null) logs recording_id "" and
        // author "".
        val param = ArrayMap<String, Any>()
        param[recordingIdKey] = recordingId ?: ""
        param[commentIdKey] = commentId ?: ""
        param[authorKey] = author ?: ""
        EventLogger.instance.logEvent("playdetail:comments", "reply", source, param)
    }

    @JvmStatic
    fun logImageReply(source: String, imageId: String?, commentId: String?, author: String?) {
        val param = HashMap<String, Any>()
        param[imageIdKey] = imageId ?: ""
        param[commentIdKey] = commentId ?: ""
        param[authorKey] = author ?: ""
        EventLogger.instance.logEvent("imagedetail:comments", "reply", source, param)
    }

    @JvmStatic
    fun logPlayAction(obj: String, result: Boolean) {
        val param = HashMap<String, Any>()
        param[resultKey] = if (result) successValue else failedValue
        // The caller's obj becomes the logged action and no source is passed, so one method covers
        // any named comment action; for example, logPlayAction("like", false) logs action "like"
        // with result "failed".
        EventLogger.instance.logEvent("playdetail:comments", obj, null, param)
    }

    @JvmStatic
    fun logImageAction(obj: String, result: Boolean) {
        val param = HashMap<String, Any>()
        param[resultKey] = if (result) successValue else failedValue
        EventLogger.instance.logEvent("imagedetail:comments", obj, null, param)
    }

    @JvmStatic
    fun logPlayAddComment(source: String?, recordingId: String?, count: Int, mediaType: String?, logBean: TweetTrendLogBean?) {
        // Unlike the reply methods, missing recordingId or mediaType values are stored as null
        // entries rather than replaced with "".
        val param = ArrayMap<String, Any?>()
        param[recordingIdKey] = recordingId
        param[commentCountKey] = count
        param[mediaTypeKey] = mediaType
        TweetTrendLogBean.toParams(param, logBean)
        EventLogger.instance.logEvent("playdetail:comments", "add_comment", source, param)
    }

    @JvmStatic
    fun logImageAddComment(source: String?, imageId: String?, count: Int, mediaType: String?) {
        val param = ArrayMap<String, Any?>()
        param[imageIdKey] = imageId
        param[commentCountKey] = count
        param[mediaTypeKey] = mediaType
        EventLogger.instance.logEvent("imagedetail:comments", "add_comment", source, param)
    }

    @JvmStatic
    fun logPlayDelete(result: Boolean) {
        val param = HashMap<String, Any>()
        param[resultKey] = if (result) successValue else failedValue
        // Delete events carry no source, so null is passed in that position.
        EventLogger.instance.logEvent("playdetail:comments", "delete", null, param)
    }

    @JvmStatic
    fun logImageDelete(result: Boolean) {
        val param = HashMap<String, Any>()
        param[resultKey] = if (result) successValue else failedValue
        EventLogger.instance.logEvent("imagedetail:comments", "delete", null, param)
    }
}
