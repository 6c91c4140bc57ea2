/*
 * Holds a tweet id that any caller may read but only this class can reassign.
 */
package com.lorrenia.quasato.tweet.action

class TweetIdHolder(initialTweetId: String) {
    var tweetId: String = initialTweetId
        private set
}
