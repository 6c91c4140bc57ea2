package com.lorrenia.common.event

/**
 * Posted on RxBus when the level page has loaded the level data: whether all of today's level
 * tasks are finished.
 */
class LevelTaskCompleteEvent(val isCompleteAllTask: Boolean)
