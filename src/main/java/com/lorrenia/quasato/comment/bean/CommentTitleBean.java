package com.lorrenia.quasato.comment.bean;

/**
 * The title row above the newest comments, with their count.
 */
public class CommentTitleBean {
    private int commentCount;
    /** Whether this title heads the list's main comments (an ad goes after the last such title). */
    private boolean primarykey;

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

    public boolean isPrimarykey() {
        return primarykey;
    }

    public void setPrimarykey(boolean primarykey) {
        this.primarykey = primarykey;
    }
}
