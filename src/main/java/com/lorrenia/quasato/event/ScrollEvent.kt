package com.lorrenia.quasato.event

/**
 * 滑动事件
 *
 */
class ScrollEvent
