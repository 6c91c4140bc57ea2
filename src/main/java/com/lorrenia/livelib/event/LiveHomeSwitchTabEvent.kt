package com.lorrenia.livelib.event

/**
 * 通知首页切換Tab
 * index:要切換到的Tab
 */
data class LiveHomeSwitchTabEvent(val index:Int)
