/*
 * Declares the view callbacks and presenter base for the user rank list. The presenter loads the
 * rank and further pages, and reports the list, records, errors, the end of loading, content and
 * empty states to the view. getViewClass is fixed here, so subclasses need not supply it.
 */
package com.lorrenia.quasato.profile.rank

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.profile.bean.UserRankRspBean

class UserRankContract {
    interface UserRankView : MvpView {
        fun showRankList(rsp: UserRankRspBean?)
        fun showRecords(records: List<Any>?)
        /**
         * loadMore is nullable and is false when omitted.
         */
        fun showError(message: String, loadMore: Boolean? = false)
        fun hideLoading()
        fun showContent()
        fun showEmptyState()
    }

    abstract class UserRankPresenterBase : BasePresenter<UserRankView>() {
        override fun getViewClass(): Class<UserRankView> {
            return UserRankView::class.java
        }

        abstract fun loadRank()
        abstract fun loadMore()
    }
}
