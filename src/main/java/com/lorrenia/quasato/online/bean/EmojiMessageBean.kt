package com.lorrenia.quasato.online.bean

/**
 * An emoji that a seated member shows in a room: which emoji, which of its pictures, on which seat.
 */
class EmojiMessageBean : MessageBaseBean() {
    var emojiId: Int = 0
    var picIndex: Int = 0
    var seatId: Int = 0

    /** Set once the emoji has played, so that it plays once. */
    var isPlayed: Boolean = false
}
