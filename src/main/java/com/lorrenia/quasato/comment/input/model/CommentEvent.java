package com.lorrenia.quasato.comment.input.model;

/**
 * The comment input is to comment on this recording (not to reply).
 */
public class CommentEvent {
    private final String targetId;

    public CommentEvent(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }
}
