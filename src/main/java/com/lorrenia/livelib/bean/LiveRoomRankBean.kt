package com.lorrenia.livelib.bean

/**
 * A host's rank.
 */
class LiveRoomRankBean
