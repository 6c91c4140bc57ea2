package com.lorrenia.chatlib.chat.adapter.card.post

import com.lorrenia.chatlib.chat.adapter.cell.MessageCellAdapter

/**
 * The model of a shared post that the other side sent.
 */
class PostShareModel : MessageCellAdapter.MessageCellModel()
