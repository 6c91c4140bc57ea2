/*
 * Callbacks a player gives during playback: URL readiness and CDN switches; start, progress and
 * stop, each with the current URL, duration, position, type and wait time; buffering, mute,
 * bitrate and fps changes; stream end and errors.
 */
package com.lorrenia.livelib.room.sdk

interface StreamEventListener {

    /**
     * 播放准备好
     */
    fun onUrlReady(url: String)

    /**
     * 播放开始
     */
    fun onPlayStart(
        currentUrl: String,
        curDuration: Long,
        curPosition: Long,
        curType: String,
        curWaittime: Long
    )

    /**
     * 切换了CDN地址
     */
    fun onUrlChanged(failedUrl: String)

    /**
     * 播放进度变化
     */
    fun onPlayProgress(
        currentUrl: String,
        curDuration: Long,
        curPosition: Long,
        curType: String,
        curWaittime: Long
    )

    /**
     * 由于网络原因导致的卡顿能量
     */
    fun onBufferingChanged(buffering: Boolean)

    /**
     * 播放停止
     */
    fun onPlayStop(
        currentUrl: String,
        curDuration: Long,
        curPosition: Long,
        curType: String,
        curWaittime: Long
    )

    /**
     * 是否静音
     */
    fun onMutedChanged(muted: Boolean)

    /**
     * bitrate 变化
     */
    fun onBitrateChanged(bitrateKbps:Int)

    /**
     * fps 变化
     */
    fun onFpsChanged(fps:Int)

    /**
     * streamer结束推流
     */
    fun onStreamEnded()

    /**
     * Reports a playback failure with a code and message.
     */
    fun onError(code: Int, message: String)


    /**
     * Unlike the publisher's onStreamStats, timestamp here may be null.
     */
    fun onStreamStats(timestamp: Long?, url: String, isRtmp:Boolean, delay: Int)
    fun onStatusChanged(flag: Int, flag2: Boolean, url: String)
}
