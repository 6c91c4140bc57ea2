/*
 * Collects timings and ids for one party-room page open in static fields, then sends them as a
 * single page_open event. @JvmField exposes each one as a plain field, so callers elsewhere write
 * the start times and the computed costs. resetStats clears them and re-arms the one-shot report
 * between openings.
 */
package com.lorrenia.ktvlib.data

import com.lorrenia.framework.log.EventLogger
import java.util.HashMap

object PartyRoomStats {
    @JvmField
    var reported = false

    @JvmField
    var enterMode = 0 //进房方式

    @JvmField
    var roomMode = 1
    //======PageOpen======
    @JvmField
    var pageOpenStartTime = 0L
    @JvmField
    var uiTotalCostTime = 0L //展示耗时
    //==socket->joinRoom
    @JvmField
    var socketConnectStartTime = 0L
    @JvmField
    var socketConnectCostTime = 0L
    @JvmField
    var streamInfoStartTime = 0L
    @JvmField
    var socketStreamInfoCostTime: Long = 0L
    @JvmField
    var joinRoomStartTime: Long = 0L
    @JvmField
    var socketJoinRoomCostTime: Long = 0L
    @JvmField
    var socketTotalCostTime: Long = 0L
    //开始连接-mediaplay
    @JvmField
    var mediaPlayStartTime: Long = 0L
    @JvmField
    var mediaPlayCostTime: Long = 0L
    @JvmField
    var mediaTotalCostTime: Long = 0L

    //播放器启动时间
    @JvmField
    var mediaStartTime: Long = 0L
    @JvmField
    var uiSubRoomCostTime: Long = 0L

    @JvmField
    var roomId = 0L
    @JvmField
    var roomIndex = 0

    /**
     * enterMode and roomMode are not cleared here, so they carry into the next report unless a
     * caller sets them again.
     */
    fun resetStats() {
        pageOpenStartTime = 0L
        uiTotalCostTime = 0L
        socketConnectStartTime = 0L
        socketConnectCostTime = 0L
        streamInfoStartTime = 0L
        socketStreamInfoCostTime = 0L
        joinRoomStartTime = 0L
        socketJoinRoomCostTime = 0L
        mediaPlayStartTime = 0L
        mediaPlayCostTime = 0L
        mediaStartTime = 0L
        uiSubRoomCostTime = 0L
        socketTotalCostTime = 0L
        mediaTotalCostTime = 0L
        roomId = 0L
        roomIndex = 0
        reported = false
    }

    fun reportPageOpen() {
        // The reported flag makes the event fire at most once per reset, and any later call does
        // nothing.
        if (reported)
            return
        reported = true
        val map = HashMap<String, Any>()
        // The media play cost is capped at 10*1000 before logging, and the field itself is
        // overwritten. For example, 12500 becomes 10000.
        if(mediaPlayCostTime > 10*1000)
            mediaPlayCostTime = 10*1000
        map["enter_mode"] = enterMode
        map["room_mode"] = roomMode
        map["socket_connect_cost_time"] = socketConnectCostTime
        map["socket_streaminfo_cost_time"] = socketStreamInfoCostTime
        map["socket_joinroom_cost_time"] = socketJoinRoomCostTime
        map["ui_total_cost_time"] = uiTotalCostTime
        map["ui_sub_room_cost_time"] = uiSubRoomCostTime
        map["media_play_cost_time"] = mediaPlayCostTime
        map["socket_total_cost_time"] = socketTotalCostTime
        map["media_total_cost_time"] = mediaTotalCostTime
        map["room_id"] = roomId
        map["room_index"] = roomIndex
        // The event is logged under party_room/page_open with an empty label, and each key in the
        // map is named after the field it carries.
        EventLogger.getInstance().logEvent("party_room","page_open","",map)
    }
}
