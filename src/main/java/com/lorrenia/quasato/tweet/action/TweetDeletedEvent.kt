/*
 * Bus event naming the tweet whose deletion request the server acknowledged.
 */
package com.lorrenia.quasato.tweet.action

class TweetDeletedEvent(val tweetId: String) {
}
