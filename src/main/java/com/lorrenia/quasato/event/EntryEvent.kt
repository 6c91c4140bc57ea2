/*
 * Carries an entry's name, url and count; name stays private.
 */
package com.lorrenia.quasato.event

/**
 * 入口事件
 *
 */
class EntryEvent
(
private val name: String?,
val url: String?,
val count: Int
) {
    companion object
}
