package com.lorrenia.quasato.detail.event

import com.lorrenia.quasato.detail.bean.CommentBean

/** Posted after a comment was sent; [position] is where the list shows it. */
class CommentAddEvent(val comment: CommentBean?, val position: Int)
