/*
 * Bus event telling listeners that a tweet's favorite flag changed to the given value.
 */
package com.lorrenia.quasato.tweet.action

class FavoriteStateEvent(val tweetId: String, val favoriteState: Boolean) {
}
