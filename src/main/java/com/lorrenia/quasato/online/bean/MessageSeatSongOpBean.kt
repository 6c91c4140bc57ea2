package com.lorrenia.quasato.online.bean

import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatSongItem

/**
 * A line in a room's message list when a seat's song was changed (op: the change).
 */
class MessageSeatSongOpBean : MessageBaseBean() {
    var seatSongItem: SeatSongItem? = null
    var op: Int = 0
}
