package com.lorrenia.quasato.comment.input.model;

/**
 * A picture's comments: the input is to comment on the picture, or (with a comment id) a comment
 * of it was added (1) or deleted (2).
 */
public class PictureCommentEvent {
    private final String commentId;
    private final String pictureId;
    private final int action;

    public PictureCommentEvent(String pictureId) {
        this(null, pictureId, 0);
    }

    public PictureCommentEvent(String commentId, String pictureId, int action) {
        this.commentId = commentId;
        this.pictureId = pictureId;
        this.action = action;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getPictureId() {
        return pictureId;
    }

    public int getAction() {
        return action;
    }
}
