/*
 * Lists the copy, forward, delete and dismiss actions that a message menu reports.
 */
package com.lorrenia.chatlib.chat.message

interface ChatActionCallback {

    fun onCopy()

    fun onForward()

    fun onDelete()

    fun onDismiss()
}
