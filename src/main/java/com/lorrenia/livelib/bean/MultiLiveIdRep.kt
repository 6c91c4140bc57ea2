package com.lorrenia.livelib.bean

/**
 * Which of some lives still run.
 */
class MultiLiveIdRep
