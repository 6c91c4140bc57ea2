/*
 * Declares an empty class that holds no state and defines no members.
 */
package com.lorrenia.quasato.tweet.action

class TweetActionsPlaceholder {
}
