package com.lorrenia.livelib.bean

/**
 * A prepared live.
 */
class LiveModelResponse
