/*
 * Adds a selection flag, false by default, to a message cell model.
 */
package com.lorrenia.chatlib.chat.model

import com.lorrenia.chatlib.chat.adapter.cell.MessageCellAdapter

open class SelectMessageModel : MessageCellAdapter.MessageCellModel() {

    @JvmField
    var isSelected = false

}
