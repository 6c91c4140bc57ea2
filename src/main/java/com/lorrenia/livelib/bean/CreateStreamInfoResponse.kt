package com.lorrenia.livelib.bean

/**
 * The stream that the server creates for a live.
 */
class CreateStreamInfoResponse
