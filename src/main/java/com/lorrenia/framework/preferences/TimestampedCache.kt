package com.lorrenia.framework.preferences

import java.util.concurrent.ConcurrentHashMap

/**
 * 带时间戳的缓存
 */
@Suppress("unused")
open class TimestampedCache<E> {

    /**
     * No lock is needed for add or size. A null element makes the map throw.
     */
    protected val entries: ConcurrentHashMap<Long, E> =
        ConcurrentHashMap()

    /**
     * 添加一个数据，默认的时间戳是现在的时间
     */
    fun add(element: E) {
        // Keyed by millisecond; an add in a millisecond already taken goes to the next free one.
        var time = System.currentTimeMillis()
        while (entries.putIfAbsent(time, element) != null) {
            time++
        }
    }

    /**
     * 返回缓存内数据的个数
     */
    fun size(): Int {
        return entries.size
    }

}
