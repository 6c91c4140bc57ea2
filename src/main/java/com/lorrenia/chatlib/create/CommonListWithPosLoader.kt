/*
 * Holds a page of items together with its page number and an error flag.
 */
package com.lorrenia.chatlib.create

data class CommonListWithPosLoader<T>(
    var list: List<T>,
    var page: Int,
    private var isError: Boolean
)
