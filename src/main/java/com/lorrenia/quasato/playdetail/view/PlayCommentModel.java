package com.lorrenia.quasato.playdetail.view;

import com.lorrenia.quasato.comment.bean.CommentItemBean;

/**
 * One row of the comments that run over the play page's stage: the comment, and whether the row
 * shows it (a hidden row keeps its place).
 */
public class PlayCommentModel {
    private final CommentItemBean commentItem;
    private final boolean show;

    public PlayCommentModel(CommentItemBean commentItem, boolean show) {
        this.commentItem = commentItem;
        this.show = show;
    }

    public CommentItemBean getCommentItem() {
        return commentItem;
    }

    public boolean shouldShow() {
        return show;
    }
}
