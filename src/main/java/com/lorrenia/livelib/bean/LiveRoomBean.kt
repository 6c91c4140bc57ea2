package com.lorrenia.livelib.bean

/**
 * A live room.
 */
class LiveRoomBean
