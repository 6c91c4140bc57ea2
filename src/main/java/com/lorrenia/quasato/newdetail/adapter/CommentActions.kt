package com.lorrenia.quasato.newdetail.adapter

import com.lorrenia.quasato.newdetail.model.UniComment

/**
 * What a comment row's taps ask for.
 */
interface CommentActions {
    fun reply(comment: UniComment)
    fun openProfile(comment: UniComment)
    fun onUserClick(comment: UniComment)
    fun onMoreClick(comment: UniComment)
    fun toggleLike(comment: UniComment)
}
