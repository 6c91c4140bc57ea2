package com.lorrenia.chatlib.chat.adapter

import com.lorrenia.chatlib.chat.adapter.cell.MessageCellAdapter

/**
 * A received message of a kind that this version cannot show.
 */
class UnsupportedCell {
    class UnsupportedMessageModel : MessageCellAdapter.MessageCellModel()
}
