/*
 * Holds name, url and count, all private to this class.
 */
package com.lorrenia.quasato.event

/**
 * 动态入口点事件
 *
 */

class TweetEntryEvent
(
private val name: String?,
private val url: String?,
private val count: Int
) {
    companion object
}
