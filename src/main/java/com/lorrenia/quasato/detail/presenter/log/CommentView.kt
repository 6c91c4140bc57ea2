package com.lorrenia.quasato.detail.presenter.log

import com.lorrenia.framework.fragment.mvp.MvpView

interface CommentView : MvpView {

    /**
     * This is the only callback, so load failures are not reported through this view.
     */
    fun onCommentAdded()
}
