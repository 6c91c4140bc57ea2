package com.lorrenia.livelib.bean

/**
 * The stream of a user's live.
 */
class LiveStreamInfoResponse
