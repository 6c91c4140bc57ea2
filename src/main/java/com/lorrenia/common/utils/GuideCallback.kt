/*
 * Declares the two notifications a guide step sends.
 */
package com.lorrenia.common.utils

interface GuideCallback {
    fun onShow()

    fun onDismiss()
}
