package com.lorrenia.quasato.detail.event

/** Turns liking back on on a tweet's detail page. */
class CommentLikeEnabledEvent(val tweetId: String?)
