package com.lorrenia.chatlib.chat.adapter.share.incoming

import com.lorrenia.chatlib.chat.adapter.cell.MessageCellAdapter

/**
 * The model of a shared recording that the other side sent.
 */
class SharePostModel : MessageCellAdapter.MessageCellModel()
