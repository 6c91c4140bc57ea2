/*
 * Callback that receives entered comment text.
 */
package com.lorrenia.quasato.detail.ui.comment

interface OnInputListener {
    fun onInput(content: String)
}
