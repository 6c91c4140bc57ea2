package com.lorrenia.quasato.detail.event

/** Posted after a comment of a tweet was deleted. */
class CommentDeleteEvent(val tweetId: String, val commentId: String)
