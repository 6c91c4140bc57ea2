package com.lorrenia.livelib.room.adapter

import com.quavarex.lego.c_2
import com.lorrenia.livelib.room.component.OnlineUserComponent

class LegoRoomAdapter(listener: OnlineUserComponent.Listener? = null) : c_2() {

    init {
        // Runs once at construction; the listener passed to the component may be null.
        a(true)
        a(OnlineUserComponent(listener))
    }

    companion object
}
