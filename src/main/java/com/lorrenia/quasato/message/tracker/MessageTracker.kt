package com.lorrenia.quasato.message.tracker

import com.lorrenia.framework.log.EventLogger

/**
 * Event logging of the message pages.
 */
object MessageTracker {

    /** The message page being shown and the page it was opened from (set by the message pages). */
    @JvmStatic
    var currentPage: String = ""
    @JvmStatic
    var sourcePage: String = ""

    private fun click(name: String, params: Map<String, Any?>) {
        EventLogger.getInstance().logClick(currentPage, name, sourcePage, HashMap(params))
    }

    @JvmStatic
    fun recordClick(id: Int) = click("click", mapOf("click_id" to id))

    @JvmStatic
    fun reportItemClick(type: Int) = click("item", mapOf("message_type" to type))

    @JvmStatic
    fun reportAvatarClick(type: Int) = click("avatar", mapOf("message_type" to type))

    @JvmStatic
    fun reportCoverClick(type: Int) = click("cover", mapOf("message_type" to type))

    @JvmStatic
    fun reportReply(commentId: String?, replyId: String?, recordingId: String?) =
        click("reply", mapOf("comment_id" to commentId, "reply_id" to replyId, "recording_id" to recordingId))

    @JvmStatic
    fun trackFollow(position: Int, success: Boolean, code: Int, message: String?) =
        click("follow", mapOf("position" to position, "result" to success, "code" to code, "message" to message))

    @JvmStatic
    fun trackRecording(position: Int, success: Boolean, code: Int, message: String?) =
        click("recording", mapOf("position" to position, "result" to success, "code" to code, "message" to message))

    @JvmStatic
    fun trackCheckAllRankingsClick() = click("check_all_rankings", emptyMap())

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
        @JvmStatic
        fun setPage(page: String) {
            currentPage = page
        }

        @JvmStatic
        fun setSource(source: String) {
            sourcePage = source
        }

        /** A message page was shown. */
        @JvmStatic
        fun trackPage(page: String?) {
            EventLogger.getInstance().logShow(page.orEmpty(), "page", sourcePage, hashMapOf<String, Any?>())
        }

        @JvmStatic
        fun reportClick(id: Int, success: Boolean, code: Int, message: String?) =
            click("click", mapOf("click_id" to id, "result" to success, "code" to code, "message" to message))

        @JvmStatic
        fun reportCommentReply(success: Boolean, recordingId: String?, code: Int, message: String?) =
            click("comment_reply", mapOf("recording_id" to recordingId, "result" to success, "code" to code, "message" to message))

        @JvmStatic
        fun reportRecordingClick(params: Map<String, String>) = click("recording", params)

        @JvmStatic
        fun reportShow(type: Int, actionUrl: String?) {
            EventLogger.getInstance().logShow(currentPage, "message", sourcePage, hashMapOf<String, Any?>("message_type" to type, "url" to actionUrl))
        }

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
