/*
 * Sums the values added to the timestamped cache within the last windowMillis, removing older
 * entries while it sums.
 */
package com.lorrenia.framework.preferences

/**
 * 时间窗口记数器，每当更新数字的时候，按时间窗口自动删除较早的数字
 */
class TimeWindowCounter(
    private val windowMillis: Long
) : TimestampedCache<Long>() {

    /**
     * 按时间区间来求数组的和，需要注意该方法会从缓存中删除时间较长过期的数据
     */
    fun sumRecent(): Long {
        val currentTimeMillis = System.currentTimeMillis()
        return synchronized(entries) {
            var sum = 0L
            val iterator = entries.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                // With windowMillis 60000, an entry 59999 ms old is summed, while one exactly
                // 60000 ms old is removed.
                if (currentTimeMillis - entry.key < windowMillis) {
                    sum += entry.value
                } else {
                    iterator.remove()
                }
            }
            sum
        }
    }
}
