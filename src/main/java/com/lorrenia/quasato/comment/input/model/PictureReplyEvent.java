package com.lorrenia.quasato.comment.input.model;

import android.text.TextUtils;

/**
 * The comment input is to reply to a comment (parentId) of a picture, written by the user replyId
 * / replyUsername.
 */
public class PictureReplyEvent {
    private final String pictureId;
    private final String parentId;
    private final String replyId;
    private final String replyUsername;

    public PictureReplyEvent(String pictureId, String parentId, String replyId, String replyUsername) {
        this.pictureId = pictureId;
        this.parentId = parentId;
        this.replyId = replyId;
        this.replyUsername = replyUsername;
    }

    public boolean isReply() {
        return !TextUtils.isEmpty(parentId);
    }

    public String getPictureId() {
        return pictureId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getReplyUsername() {
        return replyUsername;
    }
}
