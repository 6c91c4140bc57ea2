package com.lorrenia.quasato.detail.event

import com.lorrenia.quasato.detail.bean.CommentBean

/**
 * Posted after a comment was sent. [type] 1 marks a comment that failed and waits to be resent;
 * [replyId] and [replyUserId] name the comment and user it answers.
 */
class CommentAddEvent(
    val comment: CommentBean?,
    val type: Int,
    val replyId: String? = null,
    val replyUserId: String? = null
)
