package com.lorrenia.quasato.comment.input.model;

import android.text.TextUtils;

/**
 * The comment input is to reply to a comment (parentId) of a recording (targetId), written by
 * the user replyId / replyUsername.
 */
public class ReplyEvent {
    private final String targetId;
    private final String parentId;
    private final String replyId;
    private final String replyUsername;

    public ReplyEvent(String targetId, String parentId, String replyId, String replyUsername) {
        this.targetId = targetId;
        this.parentId = parentId;
        this.replyId = replyId;
        this.replyUsername = replyUsername;
    }

    public boolean isReply() {
        return !TextUtils.isEmpty(parentId);
    }

    public String getTargetId() {
        return targetId;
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
