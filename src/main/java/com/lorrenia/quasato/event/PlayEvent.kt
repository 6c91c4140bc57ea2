package com.lorrenia.quasato.event

/**
 * 播放事件
 *
 */
class PlayEvent
