package com.lorrenia.chatlib.chat.adapter.tip.time

/**
 * The time above messages that came after a gap.
 */
class TimeDividerModel(@JvmField val time: String?)
