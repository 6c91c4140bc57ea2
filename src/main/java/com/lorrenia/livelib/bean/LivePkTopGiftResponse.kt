package com.lorrenia.livelib.bean

/**
 * A page of a PK's gift ranking.
 */
class LivePkTopGiftResponse
