package com.lorrenia.quasato.online.smgateway.bean.multichat

/**
 * What updateSeatSong does to a seat's song; value is sent as UpdateSeatSongRequest.op.
 */
enum class SeatSongUpdateOp(val value: Int) {
    ADD(0),
    DELETE(1),
    PLAY(2),
    UPDATE(3)
}
