package com.lorrenia.quasato.event

/**
 * 数量改变事件
 *
 */
class CountEvent
(val count: Int)
