package com.lorrenia.chatlib.chat.adapter.card.customself

import com.lorrenia.chatlib.chat.adapter.cell.MessageCellAdapter

/**
 * The model of a shared card that this user sent.
 */
class SelfCustomShareModel : MessageCellAdapter.MessageCellModel()
