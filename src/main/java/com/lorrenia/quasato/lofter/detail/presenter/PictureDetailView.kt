package com.lorrenia.quasato.lofter.detail.presenter

import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.lofter.detail.activity.PictureDetailActivity
import com.lorrenia.quasato.lofter.detail.model.PictureDetailModel

/**
 * Callbacks the picture detail presenter uses to drive the screen's loading, content and comment
 * state.
 */
interface PictureDetailView : MvpView {
    fun showLoading(loading: Boolean)

    fun showDetail(model: PictureDetailModel)

    /** Shows the presenter's items again. */
    fun showError()

    fun showEmpty()

    /** Scrolls to the comments. */
    fun refreshLikeState()

    fun showCommentCount(count: Int)

    /** Changes the comment count: -2 one less, -1 one more, 0 shows it again. */
    fun showLikeCount(count: Int)

    /** The menu of a comment. */
    fun showShareMenu(type: PictureDetailActivity.CommentMenuType)

    /** Whether the comment title is below the list's first visible row. */
    fun isCommentEnabled(): Boolean

    /** Shows the presenter's items again, telling the list that position changed. */
    fun onCommentSent(position: Int)

    fun closePage()
}
