package com.lorrenia.livelib.event

/**
 * 点击聊天引导
 */
data class LiveChatGuideClickEvent(val guideType: Int)
