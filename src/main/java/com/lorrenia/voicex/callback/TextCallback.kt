/*
 * Single-method callback that delivers a piece of text.
 */
package com.lorrenia.voicex.callback

interface TextCallback {

    fun onText(text: String)

}
