/*
 * Pairs a comment with the operation to apply to it; both values are set once in the constructor
 * and only read back through getters.
 */
package com.lorrenia.ktvlib.event;

import com.lorrenia.quasato.online.bean.MessageCommentBean;

/**
 * 评论操作
 */
public class CommentOperation {

    public enum Operation {
        INSERT,
        DELETE,
        UPDATE_FAKE,
        RETRY
    }

    private Operation operation;
    private MessageCommentBean comment;

    public CommentOperation(Operation operation, MessageCommentBean comment) {
        this.operation = operation;
        this.comment = comment;
    }

    public Operation getOperation() {
        return operation;
    }

    public MessageCommentBean getComment() {
        return comment;
    }
}
