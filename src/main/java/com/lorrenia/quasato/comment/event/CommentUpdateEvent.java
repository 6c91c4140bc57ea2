package com.lorrenia.quasato.comment.event;

import com.lorrenia.quasato.comment.bean.CommentItemBean;

/**
 * A change to the shown comment lists: a new comment (INSERT), a deleted one (DELETE), the
 * server's copy of a locally added one (UPDATE_FAKE), or a failed send to offer again (RETRY).
 */
public class CommentUpdateEvent {
    public enum Type {
        INSERT,
        DELETE,
        UPDATE_FAKE,
        RETRY
    }

    private final Type type;
    private final CommentItemBean bean;
    private String errorMessage;

    public CommentUpdateEvent(Type type, CommentItemBean bean) {
        this.type = type;
        this.bean = bean;
    }

    public Type getType() {
        return type;
    }

    public CommentItemBean getBean() {
        return bean;
    }

    /** RETRY only: why the send failed. */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
