package com.lorrenia.quasato.comment

/**
 * What a row of a recommended-people card tells its list after a follow tap: the row at
 * [position] changed (its follow state) or was removed. A follow that succeeded or failed redraws
 * the row.
 */
interface CommentActionListener2 {
    fun onItemChanged(position: Int)

    fun onItemRemoved(position: Int)

    fun onFollowSuccess(position: Int) = onItemChanged(position)

    fun onFollowFailed(position: Int) = onItemChanged(position)
}
