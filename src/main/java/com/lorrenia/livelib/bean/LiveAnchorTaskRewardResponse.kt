package com.lorrenia.livelib.bean

/**
 * The reward of a host's task box.
 */
class LiveAnchorTaskRewardResponse
