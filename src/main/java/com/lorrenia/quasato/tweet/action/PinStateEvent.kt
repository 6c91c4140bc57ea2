/*
 * Bus event announcing a tweet's new pinned or unpinned state after a successful request.
 */
package com.lorrenia.quasato.tweet.action

class PinStateEvent(val tweetId: String, val pinState: Boolean) {
}
