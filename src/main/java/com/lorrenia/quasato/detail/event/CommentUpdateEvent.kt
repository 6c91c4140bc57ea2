package com.lorrenia.quasato.detail.event

import com.lorrenia.quasato.detail.bean.CommentBean

/**
 * A comment of a tweet as the server now has it (a sent or resent comment). [type] 1 marks a
 * comment the list shows selected; [replyId] and [replyUserId] name the comment and user it
 * answers.
 */
class CommentUpdateEvent(
    val comment: CommentBean?,
    val type: Int,
    val replyId: String? = null,
    val replyUserId: String? = null
)
