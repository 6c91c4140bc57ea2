package com.lorrenia.quasato.task.d

/**
 * 任务刷新
 */
class TaskRefreshEvent
