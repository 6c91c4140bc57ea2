package com.lorrenia.quasato.lofter.composer.text

/**
 * The length of a post's or a recording's text as its reader counts it: a character written with two UTF-16
 * units (an emoji, say) counts once.
 */
object TextLengthUtils {

    fun countLength(text: String?): Int = text?.codePointCount(0, text.length) ?: 0

    fun getTextLength(text: CharSequence?): Int = countLength(text?.toString())
}
