package com.lorrenia.quasato.online.bean

/**
 * A system notice shown as a danmaku ("system_notice_msg", "send_html_msg", JSON): its text, its
 * kind (1 a gift notice) and the party room or live (third_id, of third_type) that a tap opens.
 */
class RoomSystemDanmuBean {
    var content: String? = null

    var noticeType: Int = 0

    var third_id: Long = 0

    /** "ktv" for a party room, "live" for a live (third_id is then its host). */
    var third_type: String? = null

    fun isFromKTV(): Boolean = third_type == "ktv"

    fun isFromLive(): Boolean = third_type == "live"
}
