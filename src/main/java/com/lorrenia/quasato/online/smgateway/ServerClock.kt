package com.lorrenia.quasato.online.smgateway

import android.os.SystemClock

/**
 * 类似 NTP 的服务器时间校准
 */
object ServerClock {

    // 服务器时间与本地 elapsedRealtime 的差值, 用于获取稳定的毫秒计数
    // 对本地时间更改不敏感
    private var offsetMillis: Long = 0
    private var synced = false // do not use unless synced

    /**
     * 是否已经校准
     */
    val isSynced: Boolean
    get() = synced

    /**
     * 设置服务器时间
     * @return 返回 [serverTimeMillis]
     */
    fun setServerTime(serverTimeMillis: Long): Long {
        // Offset is against boot-relative time. For example, server time 1,000,000 at elapsed 200
        // gives 999,800, and 50 ms later getServerTime returns 1,000,050 whatever the wall clock
        // does.
        offsetMillis = serverTimeMillis - SystemClock.elapsedRealtime()
        synced = true
        return serverTimeMillis
    }

    /**
     * 获取当前时间, 未校准时返回本地时间
     */
    fun getServerTime(): Long {
        return if (synced)
            (offsetMillis + SystemClock.elapsedRealtime())
        else
            System.currentTimeMillis()
    }

    /**
     * Falls back to local wall-clock time until the next setServerTime.
     */
    fun reset() {
        synced = false
        offsetMillis = 0L
    }
}
