/*
 * Holds unread counters per category, each read by Gson from a snake_case field and defaulting to
 * zero. A derived total sums a subset of them.
 */
package com.lorrenia.quasato.general.bean

import com.google.gson.annotations.SerializedName

class UnReadNumModel {

    @SerializedName("unread_message_number")
    var unReadMessageNum: Int = 0
    @SerializedName("unread_like_number")
    var likeUnReadNum: Int = 0
    @SerializedName("unread_fan_number")
    var fanUnReadNum: Int = 0
    @SerializedName("unread_comment_number")
    var commentUnReadNum: Int = 0
    @SerializedName("unread_collab_number")
    var collabUnReadNum: Int = 0
    @SerializedName("unread_mention_number")
    var mentionUnReadNum: Int = 0
    @SerializedName("unread_system_number")
    var systemUnReadNum: Int = 0
    @SerializedName("unread_family_number")
    var familyUnReadNum: Int = 0
    @SerializedName("unread_gift_number")
    var giftUnReadNum: Int = 0
    @SerializedName("unread_rank_number")
    var rankUnReadNum: Int = 0
    @SerializedName("unread_chat_request_number")
    var chatRequestUnReadNum: Int = 0
    /**
     * 最近来访的未读数量
     */
    @SerializedName("unread_visit_number")
    var unreadVisitNumber: Int = 0

    /**
     * Recomputed on every read and sums eight of the twelve counters, leaving out message, collab,
     * rank and chat-request counts. For example, 3 fans, 2 likes and 4 messages give 5.
     */
    val allUnreadNum: Int
        get() = fanUnReadNum + commentUnReadNum + mentionUnReadNum + giftUnReadNum + systemUnReadNum + familyUnReadNum + likeUnReadNum +unreadVisitNumber
}
