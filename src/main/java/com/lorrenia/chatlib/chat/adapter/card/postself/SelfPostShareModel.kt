package com.lorrenia.chatlib.chat.adapter.card.postself

import com.lorrenia.chatlib.chat.adapter.cell.MessageCellAdapter

/**
 * The model of a shared post that this user sent.
 */
class SelfPostShareModel : MessageCellAdapter.MessageCellModel()
