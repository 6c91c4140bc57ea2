package com.lorrenia.livelib.event

/**
 * 发送一个状态
 */
class LiveFlagEvent(val flag: Boolean) {
}
