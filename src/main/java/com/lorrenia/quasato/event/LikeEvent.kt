package com.lorrenia.quasato.event

/**
 * 点赞事件
 *
 */
class LikeEvent
