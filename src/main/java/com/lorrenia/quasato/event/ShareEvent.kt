package com.lorrenia.quasato.event

/**
 * 分享事件
 *
 */
class ShareEvent
