package com.lorrenia.quasato.event

/**
 * 开关改变事件
 *
 */
class FlagEvent
(private val flag: Boolean)
