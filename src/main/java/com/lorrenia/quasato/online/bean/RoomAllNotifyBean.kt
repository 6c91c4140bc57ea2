package com.lorrenia.quasato.online.bean

/**
 * A notice to every room, played as a danmaku.
 */
class RoomAllNotifyBean
