/*
 * Declares an empty class with no members, state or behavior.
 */
package com.lorrenia.quasato.message.feed

class FeedPlaceholderA
