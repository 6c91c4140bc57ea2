package com.lorrenia.livelib.bean

/**
 * The answer to the host's heartbeat.
 */
class KeepAliveResponse
