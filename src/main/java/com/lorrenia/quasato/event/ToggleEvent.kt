package com.lorrenia.quasato.event

/**
 * 开关切换事件, true为开, false为关
 *
 */
class ToggleEvent(
    val enabled: Boolean = false
)
