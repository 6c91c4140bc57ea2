/*
 * Holds a tweet's comment as read from JSON: its author, the user it replies to, its text, its
 * creation time and its like state. isLiked is a read-only view of liked.
 */
package com.lorrenia.quasato.detail.bean

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.UserModel

/** One comment of a tweet. */
class CommentBean {
    @SerializedName("comment_id")
    var commentId: String? = null

    @SerializedName("sm_id")
    var tweetId: String? = null

    @SerializedName("content")
    var commentText: String? = null

    @SerializedName("user")
    var user: UserModel? = null

    @SerializedName("reply_user")
    var replyUser: UserModel? = null

    /**
     * It stays 0 when the JSON has no create_time.
     */
    @SerializedName("create_time")
    var createTime: Long = 0

    @SerializedName("is_liked")
    var liked: Boolean = false

    @SerializedName("like_num")
    var likeNum: Int = 0

    val isLiked: Boolean
        get() = liked
}
