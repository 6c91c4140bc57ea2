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

    fun showError()

    fun showEmpty()

    fun refreshLikeState()

    fun showCommentCount(count: Int)

    fun showLikeCount(count: Int)

    fun showPageIndicator(count: Int)

    fun showShareMenu(type: PictureDetailActivity.CommentMenuType)

    fun isCommentEnabled(): Boolean

    fun onCommentSent()
}
