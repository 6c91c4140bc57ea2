package com.lorrenia.voicex.util

/**
 * 时长格式化工具类
 * 用于将秒数转换为可读的时间格式
 */
object DurationFormatter {
    
    /**
     * 将秒数格式化为可读的时间字符串
     * @param seconds 秒数
     * @return 格式化后的时间字符串，如 "2d 3h 15m 30s"
     */
    fun formatDuration(seconds: Long): String {
        // Gives the same text the general path would; e.g. 93784 becomes "1d 2h 3m 4s".
        if (seconds == 0L) {
            return "0d 0h 0m 0s"
        }
        
        // Negative input keeps its sign in every part, because Kotlin's / and % truncate toward
        // zero.
        val days = seconds / (24 * 3600)
        val hours = (seconds % (24 * 3600)) / 3600
        val minutes = (seconds % 3600) / 60
        val remainingSeconds = seconds % 60
        
        return "${days}d ${hours}h ${minutes}m ${remainingSeconds}s"
    }
}
