/*
 * Callbacks to show, hide, or display a text string.
 */
package com.lorrenia.baserecord.view

interface RecordStateListener {
    fun onShow()
    fun onHide()
    fun onShowText(text: String)
}
