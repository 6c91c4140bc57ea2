package com.lorrenia.quasato.newdetail.model

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.UserModel

/**
 * A comment on a content item ([smId]), or a reply to another comment ([replyId]).
 */
class UniComment {
    @SerializedName("sm_id")
    var smId: String? = null

    @SerializedName("comment_id")
    var commentId: String? = null

    @SerializedName("comment")
    var comment: String? = null

    @SerializedName("user_id")
    var userId: String? = null

    @SerializedName("comment_user")
    var commentUser: UserModel? = null

    @SerializedName("reply_user_id")
    var replyUserId: String? = null

    @SerializedName("reply_id")
    var replyId: String? = null

    @SerializedName("reply_user")
    var replyUser: UserModel? = null

    @SerializedName("is_liked")
    var isLiked: Boolean = false

    @SerializedName("num_likes")
    var numLikes: Int = 0

    /** The text as shown (its hashtags and mention marked); null until made. Local only. */
    @Transient
    var tempContent: CharSequence? = null

    /** Why the last send failed; null while none did. Local only. */
    @Transient
    var errorMessage: String? = null

    /** Takes on what the server says of [other] (a comment that this local one was sent as). */
    fun copyFrom(other: UniComment) {
        smId = other.smId
        commentId = other.commentId
        comment = other.comment
        userId = other.userId
        commentUser = other.commentUser
        replyUserId = other.replyUserId
        replyId = other.replyId
        replyUser = other.replyUser
        isLiked = other.isLiked
        numLikes = other.numLikes
        tempContent = other.tempContent
        errorMessage = other.errorMessage
    }
}
