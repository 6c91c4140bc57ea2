package com.lorrenia.common.event

/**
 * Posted on RxBus when a family task's reward was received, with whether the tasks' data is to be
 * loaded again.
 */
class LoadingEvent(val reload: Boolean)
