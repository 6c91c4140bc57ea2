package com.lorrenia.quasato.newdetail.model

import com.google.gson.annotations.SerializedName

/**
 * One page of a content item's comments; [next] is the address of the next page.
 */
class ContentCommentListResp {
    @SerializedName("comments")
    var comments: List<UniComment>? = null

    @SerializedName("next")
    var next: String? = null
}
