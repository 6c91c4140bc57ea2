package com.lorrenia.quasato.event

/**
 * 用户资料修改事件
 */
class UserInfoChangedEvent
