package com.lorrenia.quasato.event

/**
 * 评论事件
 *
 */
class CommentEvent
