/*
 * Exposes an index that outside code can read but not set.
 */
package com.lorrenia.quasato.event

/**
 * 索引改变事件
 *
 */
class IndexEvent {

    var index: Int = 0
        private set
}
