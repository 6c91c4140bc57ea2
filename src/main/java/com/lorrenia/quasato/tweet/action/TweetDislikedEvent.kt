/*
 * Bus event naming the tweet for which a dislike request succeeded.
 */
package com.lorrenia.quasato.tweet.action

class TweetDislikedEvent(val tweetId: String) {
}
