/*
 * Callback that decides whether exiting is allowed and receives a chosen comment model.
 */
package com.lorrenia.ktvlib

import com.lorrenia.ktvlib.comment.MessageCommentComponent.MessageCommentModel

interface HistoryCallback {
    fun confirmExit(isManual: Boolean): Boolean
    fun onModelSelected(model: MessageCommentModel)
}
