package com.lorrenia.quasato.lofter.composer.util

/**
 * Counts a post's text as the reader sees it: one for each character, an emoji included.
 */
object TextCounter {
    fun count(text: CharSequence): Int = Character.codePointCount(text, 0, text.length)
}
