package com.lorrenia.livelib.bean

/**
 * Users' PK segments.
 */
class LivePkSegmentBean(@JvmField var data: LivePkSegmentData? = null)
