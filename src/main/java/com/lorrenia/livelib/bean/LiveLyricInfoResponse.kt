package com.lorrenia.livelib.bean

/**
 * The lyrics of the song that a host sings.
 */
class LiveLyricInfoResponse
