package com.lorrenia.common.event

/**
 * Posted on the RxBus when the gateway says whether all the user's tasks of the day are finished.
 */
class AllFinishedEvent(val isAllFinished: Boolean)
