package com.lorrenia.quasato.event

/**
 * 登录会话清除事件
 */
class SessionClearedEvent
