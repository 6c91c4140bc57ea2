/*
 * Declares the notice screen: a presenter that loads notices and handles MessageListAdapter row
 * actions, and a view that shows the loaded notices or an error message.
 */
package com.lorrenia.quasato.message.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.message.adapter.MessageListAdapter

interface NoticeContract {
    interface NoticeView : MvpView {
        fun showNotices(noticeList: Any)

        fun showError(resultMesage: String)
    }

    abstract class NoticePresenter : BasePresenter<NoticeView>(), MessageListAdapter.UserActionListener {
        abstract fun loadNotices()
    }
}
