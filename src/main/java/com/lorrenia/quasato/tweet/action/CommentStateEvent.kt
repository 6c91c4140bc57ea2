/*
 * Carries a tweet id and a comment status code, OPEN 0 or BLOCK_ALL 1, over the bus.
 */
package com.lorrenia.quasato.tweet.action

class CommentStateEvent(val tweetId: String, val status: Int) {
    companion object {
        const val BLOCK_ALL = 1
        const val OPEN = 0
    }
}
