package com.lorrenia.livelib.bean

/**
 * A host's tasks.
 */
class LiveAnchorTaskResponse
