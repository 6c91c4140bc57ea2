/*
 * Declares a single no-argument `dismiss()` contract for closable components.
 */
package com.lorrenia.quasato.familylib.ui

interface Dismissible {
    fun dismiss()
}
