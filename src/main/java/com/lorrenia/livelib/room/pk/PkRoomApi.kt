/*
 * Outgoing PK actions for a room plus access to the SDK room listener. The three pkId, roomId and
 * score methods differ only in the message each implementation sends.
 */
package com.lorrenia.livelib.room.pk

import com.lorrenia.livelib.room.sdk.LiveRoomListener

/**
 * PK房间接口
 */
interface PkRoomApi : PkNotifyListener {

    fun sendPkConfirm(pkId: String)

    fun getSdkRoom(): LiveRoomListener?

    fun sendRoundEnd(pkId: String, roomId: Long, score: Long)

    fun sendPkEndReceive(pkId: String, roomId: Long, score: Long)

    fun sendPkEnd(pkId: String, roomId: Long, score: Long)

}
