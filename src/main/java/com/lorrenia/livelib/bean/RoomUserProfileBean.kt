package com.lorrenia.livelib.bean

/**
 * A user's profile as a live room shows it.
 */
class RoomUserProfileBean
