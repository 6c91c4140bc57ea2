/*
 * Links the send-post screen and its presenter: the view offers display states for the presenter
 * to set, and the presenter offers refresh and loadMore for the view to trigger.
 */
package com.lorrenia.quasato.chat.post

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

interface SendPostContract {

    interface SendPostView : MvpView {
        fun showPosts(models: List<Any>)
        fun finishRefresh()
        fun showLoading()
        fun showError()
        fun showEmpty()
    }

    abstract class SendPostPresenter : BasePresenter<SendPostView>() {
        abstract fun refresh()
        abstract fun loadMore()
    }

}
