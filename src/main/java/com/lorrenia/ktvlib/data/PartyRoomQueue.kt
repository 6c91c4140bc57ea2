/*
 * Keeps one shared queue of rooms across result batches, plus a cursor into it. A null batch
 * resets everything, and a batch that is non-null but empty only records itself and the mode.
 */
package com.lorrenia.ktvlib.data

import com.lorrenia.quasato.ktv.bean.RoomBean
import java.util.LinkedList

/**
 * 保存房间结果队列
 */
object PartyRoomQueue {
    private var roomList = LinkedList<RoomBean>()
    private var currentRooms: List<RoomBean>? = null
    private var position: Int = 0
    //0 表示插入到队列前面，其他值追加到队列后面
    private var insertMode = 0

    fun setPosition(position: Int) {
        this.position = position
    }

    fun updateRooms(rooms: List<RoomBean>?, insertMode: Int) {
        if (rooms == null) {
            currentRooms = null
            roomList.clear()
            position = 0
            return
        }
        this.currentRooms = rooms
        this.insertMode = insertMode

        if (rooms.isNotEmpty()) {
            if (roomList.isEmpty()) {
                roomList.addAll(rooms)
            } else {
                if (insertMode == 0) {
                    val distinctRooms = rooms.distinct()
                    // Each addFirst pushes ahead of the previous one, so the batch ends up
                    // reversed. For example, [C,D] plus [A,B] gives [B,A,C,D] with position 1.
                    distinctRooms.indices.forEach {
                        roomList.addFirst(distinctRooms[it])
                    }
                    position = distinctRooms.size - 1
                } else {
                    // Appending [E,F] to [C,D] gives [C,D,E,F], and position 2 lands on E, the
                    // first new room.
                    val prePosition = roomList.size
                    rooms.indices.forEach {
                        roomList.add(rooms[it])
                    }
                    position = prePosition
                }
            }
        }
    }
}
