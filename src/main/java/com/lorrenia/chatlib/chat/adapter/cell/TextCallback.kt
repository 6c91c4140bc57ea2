/*
 * Declares a single callback that receives one String.
 */
package com.lorrenia.chatlib.chat.adapter.cell

interface TextCallback {
    fun onText(text: String)
}
