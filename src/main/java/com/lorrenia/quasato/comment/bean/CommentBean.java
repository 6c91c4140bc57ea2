package com.lorrenia.quasato.comment.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of comments: the newest (data), the hot ones (first page only), the total, whether the
 * comments are open, and callback, the url of the next page (empty on the last).
 */
public class CommentBean {
    @SerializedName("data")
    private List<CommentItemBean> data;
    @SerializedName("hot_comment")
    private List<CommentItemBean> hotComment;
    @SerializedName("comment_num")
    private int commentNum;
    @SerializedName("comment_status")
    private int commentStatus;
    @SerializedName("callback")
    private String callback;

    public List<CommentItemBean> getData() {
        return data != null ? data : new ArrayList<>();
    }

    public List<CommentItemBean> getHotComment() {
        return hotComment;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public int getCommentStatus() {
        return commentStatus;
    }

    public String getCallback() {
        return callback;
    }
}
