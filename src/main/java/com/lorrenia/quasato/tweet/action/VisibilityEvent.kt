/*
 * Carries a tweet id and a visibility code, PUBLIC 0 or SELF 1, over the bus.
 */
package com.lorrenia.quasato.tweet.action

class VisibilityEvent(val tweetId: String, val visibility: Int) {
    companion object {
        const val VISIBILITY_PUBLIC = 0
        const val VISIBILITY_SELF = 1
    }
}
