/*
 * Gathers the rooms of every lobby section into one flat list in section order, skipping sections
 * whose rooms are null or empty.
 */
package com.lorrenia.ktvlib.lobby

import com.lorrenia.quasato.ktv.bean.LobbyBean
import com.lorrenia.quasato.ktv.bean.RoomBean
import io.reactivex.functions.Function

object LobbyRoomFlattener : Function<List<LobbyBean>, List<RoomBean>> {
    override fun apply(beans: List<LobbyBean>): List<RoomBean> {
        val result = ArrayList<RoomBean>()
        beans.forEach {
            val rooms = it.rooms
            if (!rooms.isNullOrEmpty()) {
                result.addAll(rooms)
            }
        }
        return result
    }
}
