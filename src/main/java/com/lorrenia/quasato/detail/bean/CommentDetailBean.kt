package com.lorrenia.quasato.detail.bean

import com.google.gson.annotations.SerializedName

/** A page of a tweet's comments (and, on the first page, its hot comments), with the URL of the next page. */
class CommentDetailBean {
    @SerializedName("comments")
    var commentBeanList: List<CommentBean>? = null

    @SerializedName("hot_comments")
    var hotCommentBeanList: List<CommentBean>? = null

    @SerializedName("total")
    var total: Int = 0

    @SerializedName("callback")
    var callback: String? = null
}
