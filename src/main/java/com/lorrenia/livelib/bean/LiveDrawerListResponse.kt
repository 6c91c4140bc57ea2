package com.lorrenia.livelib.bean

/**
 * The lives of the room drawer.
 */
class LiveDrawerListResponse
