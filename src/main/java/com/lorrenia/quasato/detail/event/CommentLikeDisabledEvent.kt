package com.lorrenia.quasato.detail.event

/** Turns liking off on a tweet's detail page (while a repost of it is being sent). */
class CommentLikeDisabledEvent(val tweetId: String?)
