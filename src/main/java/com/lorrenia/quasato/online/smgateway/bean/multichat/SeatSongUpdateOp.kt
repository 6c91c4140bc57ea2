package com.lorrenia.quasato.online.smgateway.bean.multichat

/**
 * What updateSeatSong does to a seat's song; value is sent as UpdateSeatSongRequest.op, numbered
 * as the room's song list notices number their ops (SmGatewayProto.SeatSongOp).
 */
enum class SeatSongUpdateOp(val value: Int) {
    UPDATE(1),
    DELETE(2),
    ADD(3),
    PLAY(4),
    STOP(5)
}
