package com.lorrenia.livelib.room.adapter

import com.quavarex.lego.c_2
import com.lorrenia.livelib.room.component.RoomDelegate

class LegoRoomAdapter(listener: RoomDelegate.Listener? = null) : c_2() {

    init {
        // Runs once at construction; the listener passed to RoomDelegate may be null.
        a(true)
        a(RoomDelegate(listener))
    }

    companion object
}
