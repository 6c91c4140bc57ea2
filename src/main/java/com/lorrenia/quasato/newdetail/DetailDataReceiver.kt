package com.lorrenia.quasato.newdetail

/**
 * Told what a detail page's comment list loaded: the count of comments on the page just read and
 * whether another page follows.
 */
interface DetailDataReceiver {
    fun onCommentCount(count: Int?, hasNext: Boolean?)
}
