package com.lorrenia.quasato.event

/**
 * 当前用户信息更新事件
 */
class CurrentUserUpdateEvent
