package com.lorrenia.quasato.event

/**
 * 刷新事件
 *
 */
class RefreshEvent
