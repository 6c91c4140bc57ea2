package com.lorrenia.quasato.event

/**
 * 标签改变事件
 *
 */
class TabEvent
(val tabKey: String)
