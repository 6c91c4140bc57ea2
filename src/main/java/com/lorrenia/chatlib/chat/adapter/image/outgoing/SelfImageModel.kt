package com.lorrenia.chatlib.chat.adapter.image.outgoing

import com.lorrenia.chatlib.chat.adapter.cell.MessageCellAdapter

/**
 * The model of a picture that this user sent.
 */
class SelfImageModel : MessageCellAdapter.MessageCellModel()
