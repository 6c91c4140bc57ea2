/*
 * Declares the contract between a presenter and a view for a list of message aggregations. The
 * presenter loads, pages, refreshes and marks everything read, and it pushes results to the view
 * one aggregation at a time.
 */
package com.lorrenia.quasato.message.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.message.bean.MessageAggregationModel

class AggregationContract {


    abstract class AggregationPresenter: BasePresenter<AggregationView>() {
        abstract fun loadAggregations()
        abstract fun markAllRead()
        abstract fun loadMore()
        abstract fun refresh()
    }

    /**
     * Each aggregation is added, removed or replaced on its own, so the view must find an existing
     * entry to update or remove it.
     */
    interface AggregationView: MvpView {
        fun showLoading()

        fun showUnreadCount(unread: Int)

        fun showAggregation(aggregation: MessageAggregationModel)
        fun hideLoading()

        fun removeAggregation(aggregation: MessageAggregationModel)

        fun updateAggregation(aggregation: MessageAggregationModel)
    }
}
