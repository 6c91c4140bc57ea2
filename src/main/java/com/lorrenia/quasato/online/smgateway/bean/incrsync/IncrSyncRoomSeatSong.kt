/*
 * Decodes a room song-request message from incremental sync into the app's multichat SeatSongMsg.
 * That class is fully qualified to keep it apart from the proto class with the same simple name.
 */
package com.lorrenia.quasato.online.smgateway.bean.incrsync

import com.google.protobuf.InvalidProtocolBufferException
import com.lorrenia.framework.smgateway.proto.SmGatewayProto
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatSongItem

/**
 * 房间点歌相关
 */
class IncrSyncRoomSeatSong @Throws(InvalidProtocolBufferException::class) constructor(data: ByteArray) : IncrSyncData<SmGatewayProto.SeatSongMsg>(data) {
    var seatSongMsg: com.lorrenia.quasato.online.smgateway.bean.multichat.SeatSongMsg? = null

    @Throws(InvalidProtocolBufferException::class)
    override fun parseData(data: ByteArray?): SmGatewayProto.SeatSongMsg {
        return SmGatewayProto.SeatSongMsg.parseFrom(data)
    }

    protected override fun handleIncrSyncData(seatSongMsg: SmGatewayProto.SeatSongMsg?) {
        // A null message returns early and leaves seatSongMsg unchanged.
        if (seatSongMsg == null) {
            return
        }
        val localSeatSongMsg = com.lorrenia.quasato.online.smgateway.bean.multichat.SeatSongMsg()
        localSeatSongMsg.opUid = seatSongMsg.getOpUid()
        // op stores the proto enum's ordinal, so reordering that enum's constants changes the
        // stored numbers.
        localSeatSongMsg.op = seatSongMsg.getOp().ordinal
        localSeatSongMsg.seatSongItem = SeatSongItem().parseProto(seatSongMsg.getItem())
        this.seatSongMsg = localSeatSongMsg
    }
}
