package com.lorrenia.quasato.bean.RequestBean;

import com.google.gson.annotations.SerializedName;

/** A reply to a comment: on which recording (refId), the text, and whom it answers. */
public class PostReplyCommentRequest {

    @SerializedName("ref_id")
    public String refId;

    @SerializedName("content")
    public String content;

    @SerializedName("owner_id")
    public String ownerId;

    public PostReplyCommentRequest(String refId, String content, String ownerId) {
        this.refId = refId;
        this.content = content;
        this.ownerId = ownerId;
    }
}
