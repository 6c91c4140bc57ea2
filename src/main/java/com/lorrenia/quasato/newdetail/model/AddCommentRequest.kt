package com.lorrenia.quasato.newdetail.model

import com.google.gson.annotations.SerializedName

/**
 * Body of a new comment on [smId]; a reply names the comment and user it answers.
 */
class AddCommentRequest(
        @SerializedName("sm_id") val smId: String?,
        @SerializedName("comment") val comment: String?,
        @SerializedName("reply_user_id") val replyUserId: String?,
        @SerializedName("reply_id") val replyId: String?
)
