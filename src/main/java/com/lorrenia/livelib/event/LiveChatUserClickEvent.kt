package com.lorrenia.livelib.event

import com.lorrenia.quasato.online.smgateway.bean.UserInfo

/**
 * 点击聊天中的用户
 */
data class LiveChatUserClickEvent(val userInfo: UserInfo)
