package com.lorrenia.quasato.detail.event

/**
 * Posted after a repost that stands as a comment under a tweet was deleted: the tweet it answered,
 * the deleted repost and its author.
 */
class TweetCommentDeleteEvent(val tweetId: String, val commentId: String, val userId: String)
