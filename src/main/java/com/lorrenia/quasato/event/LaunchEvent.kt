package com.lorrenia.quasato.event

/**
 * 启动事件
 *
 */
class LaunchEvent
