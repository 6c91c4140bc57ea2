package com.lorrenia.quasato.comment.bean;

/**
 * The title row above the newest comments, with their count.
 */
public class CommentTitleBean {
    private int commentCount;

    public CommentTitleBean() {
    }

    public CommentTitleBean(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
