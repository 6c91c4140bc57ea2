package com.lorrenia.livelib.room.view

import android.content.Context

/** The live room's first page, left of the room's own: only dragged to switch lives. */
class LiveRoomSwitchDragView(context: Context) : RoomSwitchView(context)
