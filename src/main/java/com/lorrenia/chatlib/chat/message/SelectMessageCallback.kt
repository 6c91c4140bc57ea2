/*
 * Reports select-mode changes and each message picked while selecting.
 */
package com.lorrenia.chatlib.chat.message

import com.lorrenia.chatlib.chat.model.SelectMessageModel

interface SelectMessageCallback {
    fun onSelectMode(select: Boolean): Boolean
    fun onSelect(item: SelectMessageModel)
}
