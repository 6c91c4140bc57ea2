package com.lorrenia.livelib.event

/**
 * A comment that the user sends in the live room: its text, the names that it mentions with their
 * user ids, and its type (1 a comment to send to the room, 2 a danmaku already sent as a gift, only
 * shown in the chat).
 */
class LiveChatSendEvent(val content: String, val mentions: MutableMap<String, Long>, val type: Int)
