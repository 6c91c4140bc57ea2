package com.lorrenia.quasato.event

/**
 * 关闭主页事件
 */
class CloseMainEvent
