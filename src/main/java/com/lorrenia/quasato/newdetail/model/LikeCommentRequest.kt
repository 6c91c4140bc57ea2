package com.lorrenia.quasato.newdetail.model

import com.google.gson.annotations.SerializedName

/**
 * Body that likes ([like] true) or unlikes a comment.
 */
class LikeCommentRequest(
        @SerializedName("sm_id") val smId: String?,
        @SerializedName("comment_id") val commentId: String?,
        @SerializedName("like") val like: Boolean
)
