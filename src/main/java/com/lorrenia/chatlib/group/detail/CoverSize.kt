/*
 * Converts 160 dp to pixels once, on first use, and returns that value.
 */
package com.lorrenia.chatlib.group.detail

import com.lorrenia.framework.utils.ResourceUtils

object CoverSize {

    private val coverSize: Int

    init {
        coverSize = ResourceUtils.dpToPx(160)
    }
    fun getCoverSize(): Int {
        return coverSize
    }
}
