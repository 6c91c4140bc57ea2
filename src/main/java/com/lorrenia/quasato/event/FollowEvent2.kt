package com.lorrenia.quasato.event

/**
 * 关注事件
 *
 */
class FollowEvent2
