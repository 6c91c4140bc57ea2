package com.lorrenia.livelib.bean

/**
 * Opens a host's task box.
 */
class LiveBoxRewardRequest
