package com.lorrenia.livelib.room.view

import android.content.Context

/** A viewer's last page of the live room, right of the room's own: the lives to go on to. */
class LiveRoomFollowView(context: Context) : LiveRoomView(context)
