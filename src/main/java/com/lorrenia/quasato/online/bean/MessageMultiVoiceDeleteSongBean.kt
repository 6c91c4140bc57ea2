package com.lorrenia.quasato.online.bean

import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatSongItem

/**
 * A line in a room's message list when the user's song on a seat was taken off.
 */
class MessageMultiVoiceDeleteSongBean : MessageBaseBean() {
    var seatSongItem: SeatSongItem? = null
}
