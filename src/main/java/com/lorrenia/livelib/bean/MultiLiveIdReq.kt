package com.lorrenia.livelib.bean

/**
 * The lives whose state is asked for.
 */
class MultiLiveIdReq
