package com.lorrenia.chatlib.chat.adapter.card.custom

import com.lorrenia.chatlib.chat.adapter.cell.MessageCellAdapter

/**
 * The model of a shared card that the other side sent.
 */
class CustomShareModel : MessageCellAdapter.MessageCellModel()
