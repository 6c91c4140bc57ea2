package com.lorrenia.quasato.comment.input.model;

/**
 * A recording's comments were opened or closed (commentStatus as Recordings.isCommentOpen reads it).
 */
public class CommentStatusEvent {
    public final String recordingId;
    public final int commentStatus;

    public CommentStatusEvent(String recordingId, int commentStatus) {
        this.recordingId = recordingId;
        this.commentStatus = commentStatus;
    }
}
