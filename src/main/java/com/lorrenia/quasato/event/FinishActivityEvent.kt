package com.lorrenia.quasato.event

/**
 * 关闭页面事件
 */
class FinishActivityEvent
