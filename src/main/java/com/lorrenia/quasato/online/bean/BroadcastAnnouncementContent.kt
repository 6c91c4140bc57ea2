package com.lorrenia.quasato.online.bean

/**
 * The JSON content of a broadcast announcement: the text that the rooms show as a danmaku, who it
 * is from and where a tap leads.
 */
class BroadcastAnnouncementContent {
    var text: String? = null
    var nick: String? = null
    var avatar: String? = null
    var link: String? = null
}
