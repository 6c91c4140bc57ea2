package com.lorrenia.quasato.bean.RequestBean;

import com.google.gson.annotations.SerializedName;

/** A new comment on a recording. */
public class PostCommentRequest {

    @SerializedName("content")
    public String content;

    public PostCommentRequest(String content) {
        this.content = content;
    }
}
