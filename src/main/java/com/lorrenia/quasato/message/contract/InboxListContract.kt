/*
 * Declares the inbox list screen: a presenter that also handles user actions on MessageListAdapter
 * rows, and a view the presenter drives. The view moves through loading, content, error, empty,
 * refreshing and load-more states.
 */
package com.lorrenia.quasato.message.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.message.adapter.MessageListAdapter

interface InboxListContract {

    abstract class InboxListPresenter : BasePresenter<InboxListView>(), MessageListAdapter.UserActionListener {
        abstract fun setEditable(editable: Boolean)

        abstract fun loadMessages()
    }

    interface InboxListView : MvpView {

        fun showLoading()

        /**
         * Items are typed Any, so rows built from different model types can share one list.
         */
        fun showList(messages: List<Any>)

        fun showItem(item: Any)

        fun showMessage(message: String?)

        fun showResult(success: Boolean, message: String)

        fun showLoadError(hasContent: Boolean, message: String?)

        fun showContent()

        fun setRefreshing(refreshing: Boolean)

        fun hideLoading()

        fun setLoadMoreEnabled(enabled: Boolean)

        fun showRetry()

        fun setHasMore(hasMore: Boolean)

        fun showEmptyView()

        fun onLoadMoreComplete()

        fun onRefreshComplete()
    }
}
