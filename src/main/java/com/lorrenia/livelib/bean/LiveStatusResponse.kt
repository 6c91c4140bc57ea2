package com.lorrenia.livelib.bean

/**
 * Whether a live still runs.
 */
class LiveStatusResponse
