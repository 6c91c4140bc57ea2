/*
 * Callbacks a publisher gives about push start, stop, failure, pause, reconnects, bitrate and fps
 * changes, and stream state.
 */
package com.lorrenia.livelib.room.sdk

interface PublishStreamListener{

    /**
     * 开始推流的状态, 成功或失败
     */
    fun onPublishStateChanged(success: Boolean)

    /**
     * 推流正常结束
     */
    fun onPublishStopped()

    /**
     * 推流意外断开并且尝试次数已满
     */
    fun onPublishError(errCode:Int, reason:String)

    /**
     * 推流暂停
     */
    fun onPublishPaused()

    /**
     * 推流正在重连
     */
    fun onReconnecting()

    /**
     * 推流中视频kbps变化
     */
    fun onBitrateChanged(kbps:Int)

    /**
     * 推流中视频fps变化
     */
    fun onFpsChanged(fps:Int)

    /**
     * BandwidthMonitor calls this when a window falls below its thresholds and passes the current
     * config.isEnabled value.
     */
    fun onHdChanged(newHd:Boolean)

    fun onStreamUrlReady(url:String, host:String, id:String, isRtmp:Boolean)

    fun onStreamStats(timestamp:Long, url:String, isRtmp:Boolean, delay:Int)
    fun onStatusChanged(flag: Int, flag2:Boolean, url:String)
}
