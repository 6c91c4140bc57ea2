/*
 * Wraps one selected flag, fixed at construction and read through getSelected.
 */
package com.lorrenia.quasato.general.contentlanguage

class LanguageSelection(private var selected:Boolean) {
    fun getSelected(): Boolean {
        return selected
    }
}
