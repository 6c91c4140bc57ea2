package com.lorrenia.chatlib.chat.adapter.share.outgoing

import com.lorrenia.chatlib.chat.adapter.cell.MessageCellAdapter

/**
 * The model of a shared recording that this user sent.
 */
class SelfSharePostModel : MessageCellAdapter.MessageCellModel()
