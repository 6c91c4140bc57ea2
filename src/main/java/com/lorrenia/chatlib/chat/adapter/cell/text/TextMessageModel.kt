package com.lorrenia.chatlib.chat.adapter.cell.text

import com.lorrenia.chatlib.chat.adapter.cell.ConversationItem

/**
 * A text that the other side sent.
 */
class TextMessageModel : ConversationItem()
