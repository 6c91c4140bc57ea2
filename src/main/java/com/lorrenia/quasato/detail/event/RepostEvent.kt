package com.lorrenia.quasato.detail.event

/** Posted after a tweet was reposted; [repost] is what the repost request returned. */
class RepostEvent(val tweetId: String, val repost: Any?)
