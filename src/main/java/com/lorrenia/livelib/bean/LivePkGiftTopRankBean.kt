package com.lorrenia.livelib.bean

/**
 * The top gifters of a PK.
 */
class LivePkGiftTopRankBean
